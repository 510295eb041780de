/*
 * Local replacement of the cloud SDK for this project: the transfers of one bucket that are stored to be resumed.
 */
package com.brivelor.cloud.storage.resumabletransfer;

import android.content.Context;
import android.net.Uri;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.resumabletransfer.impl.KiiCloudRTransferInfoStore;
import com.brivelor.cloud.storage.resumabletransfer.impl.RTransferCommonLogic;
import com.brivelor.cloud.storage.resumabletransfer.impl.StoreException;

import java.util.List;

public class KiiRTransferManager {

    private final Uri bucketUri;

    public KiiRTransferManager(Uri bucketUri) {
        this.bucketUri = bucketUri;
    }

    /**
     * The unfinished downloads from this bucket that the current user started.
     */
    public List<KiiDownloader> listDownloadEntries(Context context) throws StateStoreAccessException {
        try {
            return KiiCloudRTransferInfoStore.getInstance().findDownloadEntriesByBucketUriAndInitiatorUri(
                    context, bucketUri, RTransferCommonLogic.initiatorUri(KiiUser.getCurrentUser()));
        } catch (StoreException e) {
            throw new StateStoreAccessException("Failed to access storage");
        }
    }
}
