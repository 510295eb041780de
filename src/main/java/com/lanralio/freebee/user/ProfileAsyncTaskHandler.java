/*
 * Supplies the request and UI-thread callbacks that ProfileAsyncTask calls in order.
 */
package com.lanralio.freebee.user;

import com.lanralio.freebee.kii.model.KiiResult;

public interface ProfileAsyncTaskHandler<T> {

    KiiResult<T> doRequest();

    void onStart();

    void onResult(KiiResult<T> response);

    void onFinish();
}
