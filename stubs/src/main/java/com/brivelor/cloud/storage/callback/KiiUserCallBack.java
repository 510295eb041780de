/*
 * Local replacement of the cloud SDK for this project: results of the asynchronous user calls, on the main
 * thread. The first argument is a task number the local store always gives as 0.
 */
package com.brivelor.cloud.storage.callback;

import com.brivelor.cloud.storage.KiiUser;

public abstract class KiiUserCallBack {

    public void onLoginCompleted(int token, KiiUser user, Exception exception) {
    }

    public void onRegisterCompleted(int token, KiiUser user, Exception exception) {
    }

    public void onFindCompleted(int token, KiiUser caller, KiiUser found, Exception exception) {
    }
}
