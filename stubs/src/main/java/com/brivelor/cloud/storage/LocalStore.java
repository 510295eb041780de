/*
 * Local replacement of the cloud SDK for this project: the store behind it, on this device. Users,
 * objects and upload sessions are rows of one SQLite file; object bodies and the parts of
 * unfinished uploads are plain files beside it. All of it lives in the app's files folder
 * (kii_cloud/), so it survives a restart. The context is the application's, which
 * MainApplicationBase holds from the start of the app.
 */
package com.brivelor.cloud.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.query.KiiQuery;
import com.brivelor.sdk.photocolle.AuthenticationException;
import com.lanralio.freebee.core.ui.MainApplicationBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class LocalStore {

    /**
     * An object's URI is its bucket's URI, this, and its id.
     */
    static final String OBJECTS = "/objects/";

    private static File root;
    private static SQLiteDatabase db;

    private LocalStore() {
    }

    /**
     * Opens the store in the files folder of the running app. Another files folder (a new app
     * under test) opens its own store.
     */
    private static synchronized SQLiteDatabase db() {
        File dir = new File(MainApplicationBase.getContext().getFilesDir(), "kii_cloud");
        if (db == null || !dir.equals(root)) {
            new File(dir, "bodies").mkdirs();
            new File(dir, "uploads").mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "store.db"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS users (id TEXT PRIMARY KEY, email TEXT UNIQUE,"
                    + " password TEXT, token TEXT UNIQUE, data TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS objects (bucket TEXT, id TEXT, fields TEXT,"
                    + " PRIMARY KEY (bucket, id))");
            db.execSQL("CREATE TABLE IF NOT EXISTS uploads (id TEXT PRIMARY KEY, object_uri TEXT, hash TEXT)");
            root = dir;
        }
        return db;
    }

    private static synchronized File dir(String name) {
        db();
        return new File(root, name);
    }

    // users: the password is kept as a salted SHA-256, the token is issued once at register

    static KiiUser register(String email, String password) throws ConflictException {
        if (userRow("email", email) != null) {
            throw new ConflictException("A user with this e-mail exists.", "USER_ALREADY_EXISTS");
        }
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("email", email);
        values.put("password", hash(id, password));
        values.put("token", UUID.randomUUID().toString());
        values.put("data", "{}");
        db().insertOrThrow("users", null, values);
        return user(userRow("id", id));
    }

    static KiiUser logIn(String email, String password) throws AuthenticationException {
        String[] row = userRow("email", email);
        if (row == null || !row[4].equals(hash(row[0], password))) {
            throw new AuthenticationException("Wrong e-mail or password.");
        }
        return user(row);
    }

    static KiiUser loginWithToken(String token) throws UnauthorizedException {
        String[] row = userRow("token", token);
        if (row == null) {
            throw new UnauthorizedException("Unknown access token.", "WRONG_TOKEN");
        }
        return user(row);
    }

    static KiiUser findUserByEmail(String email) throws NotFoundException {
        String[] row = userRow("email", email);
        if (row == null) {
            throw new NotFoundException("No user has this e-mail.", "USER_NOT_FOUND");
        }
        return user(row);
    }

    /**
     * The stored attributes of a user.
     */
    static JSONObject userData(String id) throws NotFoundException {
        String[] row = userRow("id", id);
        if (row == null) {
            throw new NotFoundException("The user does not exist.", "USER_NOT_FOUND");
        }
        return json(row[3]);
    }

    static void saveUserData(String id, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("data", data.toString());
        db().update("users", values, "id=?", new String[]{id});
    }

    static void changePassword(String id, String newPassword, String oldPassword) throws ForbiddenException {
        String[] row = userRow("id", id);
        if (row == null || !row[4].equals(hash(id, oldPassword))) {
            throw new ForbiddenException("Wrong password.", "WRONG_PASSWORD");
        }
        ContentValues values = new ContentValues();
        values.put("password", hash(id, newPassword));
        db().update("users", values, "id=?", new String[]{id});
    }

    /**
     * id, email, token, data and password of the user whose column holds the value, or null.
     */
    private static String[] userRow(String column, String value) {
        Cursor c = db().query("users", new String[]{"id", "email", "token", "data", "password"},
                column + "=?", new String[]{value}, null, null, null);
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2),
                    c.getString(3), c.getString(4)} : null;
        } finally {
            c.close();
        }
    }

    private static KiiUser user(String[] row) {
        return new KiiUser(row[0], row[1], row[2], json(row[3]));
    }

    private static String hash(String id, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + ":" + password).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // objects

    /**
     * Creates the object or replaces all its fields.
     */
    static void saveObject(String bucket, String id, JSONObject fields) {
        ContentValues values = new ContentValues();
        values.put("bucket", bucket);
        values.put("id", id);
        values.put("fields", fields.toString());
        db().insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The bucket's objects that match the query, in the query's order.
     */
    static List<KiiObject> objects(String bucket, final KiiQuery query) {
        List<KiiObject> list = new ArrayList<KiiObject>();
        Cursor c = db().query("objects", new String[]{"id", "fields"}, "bucket=?", new String[]{bucket},
                null, null, null);
        try {
            while (c.moveToNext()) {
                KiiObject object = new KiiObject(bucket, c.getString(0), json(c.getString(1)));
                if (query.matches(object.fields)) {
                    list.add(object);
                }
            }
        } finally {
            c.close();
        }
        Collections.sort(list, (a, b) -> query.compare(a.fields, b.fields));
        return list;
    }

    /**
     * The object a URI names, with its stored fields (none if it was never saved).
     */
    public static KiiObject objectByUri(Uri uri) {
        String[] key = objectKey(uri);
        String fields = storedFields(key);
        return new KiiObject(key[0], key[1], fields == null ? new JSONObject() : json(fields));
    }

    /**
     * Bucket URI and id of an object URI.
     */
    private static String[] objectKey(Uri uri) {
        String text = uri.toString();
        int at = text.lastIndexOf(OBJECTS);
        return new String[]{text.substring(0, at), text.substring(at + OBJECTS.length())};
    }

    private static String storedFields(String[] key) {
        Cursor c = db().query("objects", new String[]{"fields"}, "bucket=? AND id=?", key, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // bodies and upload sessions

    /**
     * Where the body of the object with this URI is kept; the file exists once a body was uploaded.
     */
    public static File bodyFile(Uri objectUri) {
        return new File(dir("bodies"), Uri.encode(objectUri.toString()));
    }

    private static File part(String uploadId) {
        return new File(dir("uploads"), uploadId);
    }

    /**
     * Opens an upload session for a saved object and keeps the source file's hash with it.
     */
    public static String startUpload(Uri objectUri, String hash) throws NotFoundException, IOException {
        if (!objectUri.toString().contains(OBJECTS) || storedFields(objectKey(objectUri)) == null) {
            throw new NotFoundException("The object does not exist.", "OBJECT_NOT_FOUND");
        }
        String id = UUID.randomUUID().toString();
        if (!part(id).createNewFile()) {
            throw new IOException("Cannot create " + part(id));
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("object_uri", objectUri.toString());
        values.put("hash", hash);
        db().insertOrThrow("uploads", null, values);
        return id;
    }

    /**
     * Writes a chunk at the offset, drops what was after it, and returns the size now held. An
     * offset past the held bytes is refused with status 416.
     */
    public static long putChunk(String uploadId, long offset, byte[] data) throws AppException, IOException {
        uploadRow(uploadId);
        try (RandomAccessFile part = new RandomAccessFile(part(uploadId), "rw")) {
            if (offset > part.length()) {
                throw new UndefinedException(416, "The chunk does not follow the uploaded bytes.",
                        "RANGE_NOT_SATISFIABLE");
            }
            part.setLength(offset);
            part.seek(offset);
            part.write(data);
            return part.length();
        }
    }

    public static String uploadHash(String uploadId) throws NotFoundException {
        return uploadRow(uploadId)[1];
    }

    /**
     * Makes the uploaded bytes the object's body and closes the session.
     */
    public static void commitUpload(String uploadId) throws NotFoundException, IOException {
        File body = bodyFile(Uri.parse(uploadRow(uploadId)[0]));
        body.delete();
        if (!part(uploadId).renameTo(body)) {
            throw new IOException("Cannot store the body " + body);
        }
        db().delete("uploads", "id=?", new String[]{uploadId});
    }

    /**
     * Object URI and hash of an upload session.
     */
    private static String[] uploadRow(String uploadId) throws NotFoundException {
        Cursor c = db().query("uploads", new String[]{"object_uri", "hash"}, "id=?", new String[]{uploadId},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new NotFoundException("No such upload.", "UPLOAD_NOT_FOUND");
            }
            return new String[]{c.getString(0), c.getString(1)};
        } finally {
            c.close();
        }
    }

    // helpers

    /**
     * Runs the task on a new thread and gives its result or failure to the callback on the main
     * thread.
     */
    static <T> void async(final Callable<T> task, final KiiCallback<T> callback) {
        new Thread(() -> {
            T result = null;
            Exception error = null;
            try {
                result = task.call();
            } catch (Exception e) {
                error = e;
            }
            final T done = result;
            final Exception failure = error;
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(done, failure));
        }).start();
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts a value; null is kept as JSON null.
     */
    static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A field as text, or null when it is absent or null.
     */
    static String string(JSONObject source, String key) {
        return source.isNull(key) ? null : source.opt(key).toString();
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
