/*
 * Carries the outcome of a cloud request: a success flag, a string error code taken from
 * KiiErrorType, a message, optional ErrorResponse details and a typed data payload. The static
 * factories return raw KiiResult instances and set the code from the enum's value. toString gives
 * a short summary for logs and leaves out the errorCode field.
 */
package com.lanralio.freebee.kii.model;

import com.lanralio.freebee.user.KiiErrorType;
import com.brivelor.cloud.storage.exception.app.AppException;

public class KiiResult<T> {
    private boolean success;
    private String message;
    private String errorCode;
    private ErrorResponse errorResponse;
    private T data;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public KiiResult(boolean success, String errorCode, String message, ErrorResponse errorResponse, T data){
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
        this.errorResponse = errorResponse;
        this.data = data;
    }

    public static KiiResult processSuccess(String message, Object data){
        // Success always gets the Success code "1" and a null ErrorResponse.
        return new KiiResult( true, KiiErrorType.Success.getValue(), message, null, data );
    }

    public static KiiResult processFail(String message, KiiErrorType kiiErrorType, ErrorResponse errorResponse){
        return new KiiResult( false, kiiErrorType.getValue(), message, errorResponse, null );
    }

    public static KiiResult processFail(String message, KiiErrorType kiiErrorType) {
        // Failure without details, so both errorResponse and data stay null.
        return new KiiResult( false, kiiErrorType.getValue(), message, null, null );
    }

    public static KiiResult processFail(String message, KiiErrorType kiiErrorType, Exception errorResponse){
        // For an AppException, its message, error code and details are copied into a new
        // ErrorResponse; any other exception gets none. In both branches the exception itself
        // becomes the data payload, so getData on these failures returns the exception.
        if( errorResponse instanceof AppException ) {
            return new KiiResult( false, kiiErrorType.getValue(), message, new ErrorResponse( ((AppException) errorResponse).getMessage(), ((AppException) errorResponse).getErrorCode(), ((AppException) errorResponse).getErrorDetails() ), errorResponse );
        }
        else {
            return new KiiResult( false, kiiErrorType.getValue(), message, null, errorResponse );
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString(){
        String result;
        if (isSuccess()){
            result = "Result success";
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append("Result failure:");
            sb.append("message:" + message + ";");
            if( errorResponse != null ){
                sb.append( "code:" + errorResponse.getErrorCode() + ";" );
                sb.append( "message:" + errorResponse.getMessage() + ";" );
                sb.append( "description:" + errorResponse.getError_description() + ";" );
            }
            result = sb.toString();
        }

        return result;
    }
}
