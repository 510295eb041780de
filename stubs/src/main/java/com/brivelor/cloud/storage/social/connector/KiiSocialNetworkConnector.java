/*
 * Local replacement of the cloud SDK for this project: the social networks a user can sign in with.
 */
package com.brivelor.cloud.storage.social.connector;

import android.os.Parcel;
import android.os.Parcelable;

public class KiiSocialNetworkConnector {

    public enum Provider implements Parcelable {
        FACEBOOK;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }
    }
}
