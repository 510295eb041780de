package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;

import java.io.File;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * An factory for {@link KiiUploaderImpl}
 * Do not instantiate directly!
 */
public class KiiUploaderFactory {

    /**
     * Cache of uploaders keyed by holder URI string followed by the source file's absolute path,
     * so asking again for the same holder and file returns the same instance. Reads and writes go
     * through the synchronized methods below.
     */
    static WeakHashMap<String, KiiUploaderImpl> map =
            new WeakHashMap<String, KiiUploaderImpl>();

    /**
     * Factory method for general {@link com.brivelor.cloud.storage.resumabletransfer.KiiUploader}.
     * If the uploader is identical to the file, this function method return the same uploader as before.
     * @param context The context.
     * @param fileHolder The file holder.
     * @param sourceFile The file.
     * @return The uploader.
     */
    @NonNull
    public static KiiUploaderImpl newUploader
            (@NonNull Context context,
             @Nullable FileHolder fileHolder,
             @NonNull File sourceFile) {
        // A null FileHolder is still wrapped here; its holder URI is resolved later in
        // newUploaderInner.
        KiiCloudFileHolder kiiCloudFileHolder = new KiiCloudFileHolder(fileHolder);
        return newUploaderInner(context, kiiCloudFileHolder, sourceFile, new KiiCloudUploaderLogicFactory(),
                KiiCloudRTransferInfoStore.getInstance(),
                new LWHashGenerator());
    }

    /**
     * Factory method for photo collectable {@link com.brivelor.cloud.storage.resumabletransfer.KiiUploader}.
     * If the uploader is identical to the file, this function method return the same uploader as before.
     * @param context The context.
     * @param sourceFile The file.
     * @return The uploader.
     */
    @NonNull
    public static KiiUploaderImpl newPhotoColleUploader(@NonNull Context context,
                                                        @NonNull File sourceFile) {
        return newUploaderInner(context,
                new PhotoColleFileHolder(sourceFile),
                sourceFile,
                new PhotoColleUploaderLogicFactory(),
                PhotoColleRTransferInfoStore.getInstance(),
                new LWHashGenerator());
    }


    /**
     * Factory method for photo collectable {@link com.brivelor.cloud.storage.resumabletransfer.KiiUploader}.
     * If the uploader is identical to the file, this function method return the same uploader as before.
     * @param context The context.
     * @param fileHolder The file holder.
     * @param sourceFile The file.
     * @return The uploader.
     */
    @NonNull
    public static KiiUploaderImpl newPhotoColleUploader(@NonNull Context context,
                                                        @Nullable PhotoColleFileHolder fileHolder,
                                                        @NonNull File sourceFile) {
        return newUploaderInner(context,
                fileHolder,
                sourceFile,
                new PhotoColleUploaderLogicFactory(),
                PhotoColleRTransferInfoStore.getInstance(),
                new LWHashGenerator());
    }

    private static synchronized KiiUploaderImpl newUploaderInner(Context context,
                                         FileHolderInternal fileHolder,
                                            File sourceFile,
                                            UploaderLogicFactory<? extends UploaderLogic> logicFactory,
                                            RTransferUploadInfoStore transferStore,
                                            HashGenerator hashGenerator){
        // When the holder has no URI yet, or reading it throws InvalidHolderException, a random
        // dummy URI is used instead. Each such call gets its own key and so its own uploader.
        Uri uri = null;
        try {
            uri = fileHolder.getHolderUri();
        } catch (InvalidHolderException e) {
            // ignore
        }
        if(uri == null){
            uri = generateDummyUri();
        }

        String key = getKey(uri, sourceFile.getAbsolutePath());
        KiiUploaderImpl uploader;
        // The lookup and insert run under the class lock, so two threads cannot both create an
        // uploader for one key.
        if(map.containsKey(key)){
            uploader = map.get(key);
        }else{
            uploader = new KiiUploaderImpl(context, fileHolder, sourceFile, logicFactory, transferStore, hashGenerator);
            uploader.setHolderUri(uri);
            uploader.setKey(key);
            map.put(key, uploader);
        }
        return uploader;
    }

    private static Uri generateDummyUri() {
        return Uri.parse("kiidummy://uploader/" + UUID.randomUUID().toString());
    }

    /**
     * Rebuilds the key from the uploader's current holder URI. That URI must still be the one the
     * uploader was stored under, or remove will not find the entry.
     */
    private static String getKey(KiiUploaderImpl uploader){
        Uri uri = uploader.getHolderUri();
        String path = uploader.getSourceFile().getAbsolutePath();
        return getKey(uri, path);
    }

    private static String getKey(Uri uri, String path){
        return uri.toString() + path;
    }

    /**
     * Moves the uploader from its old key to the key built from the real URI. The old entry is
     * removed first so the dummy key no longer maps to it. The uploader's own holderUri is left
     * unchanged here.
     */
    public static synchronized void onRealUriGenerated(@NonNull KiiUploaderImpl uploader,
                                                @NonNull Uri realUri){
        String key = getKey(uploader);
        map.remove(key);
        String newKey = getKey(realUri, uploader.getSourceFile().getAbsolutePath());
        uploader.setKey(newKey);
        map.put(newKey, uploader);
    }

    /**
     * Replaces the map instead of clearing it. Uploaders already handed out keep working, but the
     * factory no longer returns them.
     */
    public static synchronized void discardMap() {
        map = new WeakHashMap<String, KiiUploaderImpl>();
    }
}
