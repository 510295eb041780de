/*
 * Local replacement of the cloud SDK for this project: a user with e-mail, password and access token, and
 * the attributes stored with it. Sign-in is checked against the users LocalStore keeps; the
 * current user is kept in memory until logOut.
 */
package com.brivelor.cloud.storage;

import android.net.Uri;

import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.brivelor.cloud.storage.callback.KiiUserUpdateCallback;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.social.connector.KiiSocialNetworkConnector;
import com.brivelor.sdk.photocolle.AuthenticationException;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class KiiUser {

    static final String DISPLAY_NAME = "displayName";
    static final String COUNTRY = "country";

    private static volatile KiiUser currentUser;

    private final String id;
    private final String email;
    private final String accessToken;
    private JSONObject data;

    KiiUser(String id, String email, String accessToken, JSONObject data) {
        this.id = id;
        this.email = email;
        this.accessToken = accessToken;
        this.data = data;
    }

    public enum NotificationMethod {
        EMAIL
    }

    /**
     * A user not registered yet.
     */
    public static class Builder {

        private final String email;

        Builder(String email) {
            this.email = email;
        }

        public KiiUser build() {
            return new KiiUser(null, email, null, new JSONObject());
        }
    }

    /**
     * A social network account linked to a user.
     */
    public interface SocialAccountInfo {

        String getSocialAccountId();
    }

    public static KiiUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    private static KiiUser signedIn(KiiUser user) {
        currentUser = user;
        return user;
    }

    public static Builder builderWithEmail(String email) {
        return new Builder(email);
    }

    /**
     * Registers this e-mail with the password and signs the new user in. An e-mail already
     * registered fails with USER_ALREADY_EXISTS.
     */
    public void register(final KiiUserCallBack callback, final String password) {
        LocalStore.async(() -> signedIn(LocalStore.register(email, password)),
                (user, e) -> callback.onRegisterCompleted(0, user, e));
    }

    public static void logIn(final KiiUserCallBack callback, final String email, final String password) {
        LocalStore.async(() -> logIn(email, password), (user, e) -> callback.onLoginCompleted(0, user, e));
    }

    public static KiiUser logIn(String email, String password) throws AuthenticationException {
        return signedIn(LocalStore.logIn(email, password));
    }

    public static void loginWithToken(final KiiUserCallBack callback, final String token) {
        LocalStore.async(() -> loginWithToken(token), (user, e) -> callback.onLoginCompleted(0, user, e));
    }

    /**
     * An unknown token fails with WRONG_TOKEN.
     */
    public static KiiUser loginWithToken(String token) throws IOException, BadRequestException,
            ConflictException, ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        return signedIn(LocalStore.loginWithToken(token));
    }

    public static void findUserByEmail(final String email, final KiiUserCallBack callback) {
        LocalStore.async(() -> LocalStore.findUserByEmail(email),
                (user, e) -> callback.onFindCompleted(0, currentUser, user, e));
    }

    /**
     * No mail can be sent from this device: a registered e-mail succeeds and keeps its password,
     * an unknown one fails.
     */
    public static void resetPassword(final String email, NotificationMethod method, KiiCallback<Void> callback) {
        LocalStore.async(() -> {
            LocalStore.findUserByEmail(email);
            return null;
        }, callback);
    }

    /**
     * Reads the stored attributes again.
     */
    public void refresh() throws IOException, BadRequestException, ConflictException, ForbiddenException,
            NotFoundException, UnauthorizedException, UndefinedException {
        data = LocalStore.userData(id);
    }

    public void update(final Object identityData, final UserFields fields, final KiiUserUpdateCallback callback) {
        LocalStore.async(() -> {
            update(identityData, fields);
            return this;
        }, (user, e) -> callback.onUpdateCompleted(user, e));
    }

    /**
     * Stores the display name, country and the given attributes. Identity data (e-mail and phone
     * changes; the app passes null) is not supported here.
     */
    public void update(Object identityData, UserFields fields) throws IOException, BadRequestException,
            ConflictException, ForbiddenException, NotFoundException, UnauthorizedException, UndefinedException {
        fields.copyTo(data);
        LocalStore.saveUserData(id, data);
    }

    public void changePassword(String newPassword, String oldPassword) throws ForbiddenException {
        LocalStore.changePassword(id, newPassword, oldPassword);
    }

    /**
     * A bucket of this user.
     */
    public KiiBucket bucket(String name) {
        return new KiiBucket(toUri() + "/buckets/" + name);
    }

    public void setDisplayname(String displayName) {
        LocalStore.put(data, DISPLAY_NAME, displayName);
    }

    public void setCountry(String country) {
        LocalStore.put(data, COUNTRY, country);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayname() {
        return LocalStore.string(data, DISPLAY_NAME);
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return LocalStore.string(data, COUNTRY);
    }

    public boolean has(String key) {
        return data.has(key);
    }

    public int getInt(String key) {
        return data.optInt(key);
    }

    public boolean getBoolean(String key) {
        return data.optBoolean(key);
    }

    public long getLong(String key, long fallback) {
        return data.optLong(key, fallback);
    }

    public String getString(String key) {
        return LocalStore.string(data, key);
    }

    /**
     * No social sign-in can happen here, so no account is ever linked.
     */
    public boolean isLinkedWithSocialProvider(KiiSocialNetworkConnector.Provider provider) {
        return false;
    }

    public Map<KiiSocialNetworkConnector.Provider, SocialAccountInfo> getLinkedSocialAccounts() {
        return Collections.emptyMap();
    }

    public Uri toUri() {
        return Uri.parse("kiicloud://users/" + id);
    }
}
