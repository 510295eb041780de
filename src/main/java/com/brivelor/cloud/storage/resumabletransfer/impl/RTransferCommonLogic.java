package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.KiiUser;

/**
 * Logic shared by uploads and downloads.
 */
public class RTransferCommonLogic {

    /**
     * The URI of the user who starts a transfer; stored entries are listed per initiator. With no
     * user signed in it is empty.
     */
    @NonNull
    public static Uri initiatorUri(@Nullable KiiUser user) {
        return user == null ? Uri.EMPTY : user.toUri();
    }
}
