/*
 * Local replacement of the cloud SDK for this project: result of a social sign-in, on the main thread.
 */
package com.brivelor.cloud.storage.callback;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.social.KiiSocialConnect;

public interface KiiSocialCallBack {

    void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception);
}
