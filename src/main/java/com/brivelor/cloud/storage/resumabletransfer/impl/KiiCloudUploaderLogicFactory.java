/*
 * Creates a fresh KiiCloudUploaderLogic on every call, so each gets its own cancelled flag.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

public class KiiCloudUploaderLogicFactory implements UploaderLogicFactory<KiiCloudUploaderLogic>{
    @NonNull
    @Override
    public KiiCloudUploaderLogic newLogic() {
        return new KiiCloudUploaderLogic();
    }
}
