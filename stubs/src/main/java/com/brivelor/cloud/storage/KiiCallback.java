/*
 * Local replacement of the cloud SDK for this project: result of an asynchronous call, on the main thread.
 */
package com.brivelor.cloud.storage;

public interface KiiCallback<T> {

    void onComplete(T result, Exception exception);
}
