package com.lanralio.freebee.kii.model;

/**
 * An error from the cloud: the field names follow the service's error JSON.
 */
public class ErrorResponse {
    private String errorCode;
    private String message;
    private String error_description;

    /**
     * For JsonHelper.
     */
    ErrorResponse() {
    }

    public ErrorResponse(String message, String errorCode, String details) {
        this.message = message;
        this.errorCode = errorCode;
        this.error_description = details;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getError_description() {
        return error_description;
    }
}
