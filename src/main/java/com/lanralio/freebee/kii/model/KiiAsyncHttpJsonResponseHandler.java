/*
 * Base callback with empty start, success, failure and finish hooks, so a caller overrides only
 * what it needs.
 */
package com.lanralio.freebee.kii.model;

public class KiiAsyncHttpJsonResponseHandler<T> {
    public void onStart(){

    }

    public void onSuccess(KiiResult<T> response) {

    }

    public void onFailure(KiiResult<T> response) {

    }

    public void onFinish() {

    }
}
