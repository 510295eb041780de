package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

/**
 * Gives each upload run its own logic.
 */
public interface UploaderLogicFactory<T extends UploaderLogic> {

    @NonNull
    T newLogic();
}
