/*
 * Local replacement of the cloud SDK for this project: social sign-in. There is no social network's server on
 * this device, so every sign-in fails like an unreachable server and no token is ever held.
 */
package com.brivelor.cloud.storage.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivelor.cloud.storage.callback.KiiSocialCallBack;

import java.io.IOException;

public class KiiSocialConnect {

    public enum SocialNetwork {
        SOCIALNETWORK_CONNECTOR
    }

    public void logIn(Activity activity, Bundle options, final KiiSocialCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoginCompleted(SocialNetwork.SOCIALNETWORK_CONNECTOR,
                null, new IOException("Social sign-in needs a server that this device does not have.")));
    }

    public Bundle getAccessTokenBundle() {
        return new Bundle();
    }

    public void respondAuthOnActivityResult(int requestCode, int resultCode, Intent data) {
        // no sign-in page is ever opened, so there is no result to take
    }
}
