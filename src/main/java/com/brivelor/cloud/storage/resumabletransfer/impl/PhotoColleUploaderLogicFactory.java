package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

/**
 * Photo uploads go through the same store and steps as other uploads.
 */
public class PhotoColleUploaderLogicFactory implements UploaderLogicFactory<KiiCloudUploaderLogic> {
    @NonNull
    @Override
    public KiiCloudUploaderLogic newLogic() {
        return new KiiCloudUploaderLogic();
    }
}
