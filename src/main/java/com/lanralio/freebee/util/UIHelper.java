package com.lanralio.freebee.util;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;

import org.json.JSONException;

/** UI helpers of this app (see getTogether's android.ui.UIHelper for the dialogs) */
public class UIHelper {
    private static final String TAG = UIHelper.class.getName();

    /**
     * Asks the Graph API for the signed-in Facebook user's picture URL, then loads it into photo.
     * On an error the view keeps its image.
     */
    public static void loadFacebookProfileImage(final ImageView photo) {
        Bundle options = new Bundle();
        options.putString("redirect", "false");
        options.putInt("width", 150);
        options.putInt("height", 150);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/picture", options, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null || response.getJSONObject() == null) {
                            Log.e(TAG, "facebook photo: " + response.getError());
                            return;
                        }
                        try {
                            String url = response.getJSONObject().getJSONObject("data").getString("url");
                            Picasso.with(photo.getContext()).load(url).into(photo);
                        } catch (JSONException e) {
                            Log.e(TAG, "facebook photo", e);
                        }
                    }
                }).executeAsync();
    }
}
