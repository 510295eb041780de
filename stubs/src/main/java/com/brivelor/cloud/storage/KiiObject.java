/*
 * Local replacement of the cloud SDK for this project: an object of a bucket: its fields and its file
 * body. Reading an absent field gives the default (null, 0, false) instead of failing.
 */
package com.brivelor.cloud.storage;

import android.content.Context;
import android.net.Uri;

import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.KiiDownloader;
import com.brivelor.cloud.storage.resumabletransfer.KiiUploader;
import com.brivelor.cloud.storage.resumabletransfer.impl.KiiDownloaderFactory;
import com.brivelor.cloud.storage.resumabletransfer.impl.KiiUploaderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class KiiObject implements FileHolder {

    private final String bucketUri;
    private String id;
    final JSONObject fields;

    KiiObject(String bucketUri, String id, JSONObject fields) {
        this.bucketUri = bucketUri;
        this.id = id;
        this.fields = fields;
    }

    public void set(String key, long value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, String value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, boolean value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, float value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, double value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, JSONObject value) {
        LocalStore.put(fields, key, value);
    }

    public void set(String key, JSONArray value) {
        LocalStore.put(fields, key, value);
    }

    public boolean has(String key) {
        return fields.has(key);
    }

    public String getString(String key) {
        return LocalStore.string(fields, key);
    }

    public long getLong(String key) {
        return fields.optLong(key);
    }

    public long getLong(String key, long fallback) {
        return fields.optLong(key, fallback);
    }

    public double getDouble(String key, double fallback) {
        return fields.optDouble(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return fields.optBoolean(key, fallback);
    }

    public JSONArray getJsonArray(String key) {
        return fields.optJSONArray(key);
    }

    public JSONObject getJSONObject(String key) {
        return fields.optJSONObject(key);
    }

    /**
     * Stores all fields, replacing the stored ones; a new object gets its id here.
     */
    public void saveAllFields(boolean overwrite) throws IOException, BadRequestException, ConflictException,
            ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        // The overwrite argument is ignored and the fields are always written; in the Kii SDK,
        // false makes the save check the stored version and fail with a conflict if it changed.
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        LocalStore.saveObject(bucketUri, id, fields);
    }

    /**
     * Null until a new object is saved.
     */
    public Uri toUri() {
        return id == null ? null : Uri.parse(bucketUri + LocalStore.OBJECTS + id);
    }

    /**
     * Uploads the file as the body; the transfer also saves the fields.
     */
    public KiiUploader uploader(Context context, File file) {
        return KiiUploaderFactory.newUploader(context, this, file);
    }

    public KiiDownloader downloader(Context context, File file) throws InvalidHolderException {
        return KiiDownloaderFactory.newDownloader(context, this, file);
    }

    public void downloadBody(File file) throws IOException, BadRequestException, ConflictException,
            ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        File body = id == null ? null : LocalStore.bodyFile(toUri());
        if (body == null || !body.exists()) {
            throw new NotFoundException("The object has no body.", "OBJECT_BODY_NOT_FOUND");
        }
        LocalStore.copy(body, file);
    }
}
