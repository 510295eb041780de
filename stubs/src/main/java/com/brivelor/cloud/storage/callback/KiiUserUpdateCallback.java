/*
 * Local replacement of the cloud SDK for this project: result of KiiUser.update, on the main thread.
 */
package com.brivelor.cloud.storage.callback;

import com.brivelor.cloud.storage.KiiUser;

public interface KiiUserUpdateCallback {

    void onUpdateCompleted(KiiUser user, Exception exception);
}
