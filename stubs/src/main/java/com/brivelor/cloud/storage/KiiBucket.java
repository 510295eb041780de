/*
 * Local replacement of the cloud SDK for this project: a bucket of objects, of the application or of a
 * user.
 */
package com.brivelor.cloud.storage;

import android.net.Uri;

import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.query.KiiQuery;
import com.brivelor.cloud.storage.query.KiiQueryResult;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferManager;

import org.json.JSONObject;

import java.io.IOException;

public class KiiBucket {

    private final String uri;

    KiiBucket(String uri) {
        this.uri = uri;
    }

    /**
     * A new object; it gets an id when it is first saved.
     */
    public KiiObject object() {
        return new KiiObject(uri, null, new JSONObject());
    }

    /**
     * The object with this id, with no fields until they are set; saving it creates or replaces it.
     */
    public KiiObject object(String key) {
        return new KiiObject(uri, key, new JSONObject());
    }

    public KiiQueryResult<KiiObject> query(KiiQuery query) throws IOException, BadRequestException,
            ConflictException, ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        return new KiiQueryResult<KiiObject>(LocalStore.objects(uri, query), query.getLimit(), 0);
    }

    /**
     * How many objects match the query; its limit does not count.
     */
    public int count(KiiQuery query) throws IOException, BadRequestException, ConflictException,
            ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        return LocalStore.objects(uri, query).size();
    }

    public KiiRTransferManager getTransferManager() {
        return new KiiRTransferManager(Uri.parse(uri));
    }
}
