/*
 * ProfileManager links the local Account record to the signed-in cloud user. It registers and logs
 * users in, pushes profile fields, uploads the profile photo, syncs activity data both ways,
 * builds swim leaderboards, checks for new firmware, and resets or changes passwords. Callers get
 * each outcome as a KiiResult passed to KiiTaskHandler.onResult, with a KiiErrorType on failure.
 * Shared state is static: Common.kiiUser caches the signed-in user after every successful
 * register, login or update, and Common.CurrentAccount and Common.AccountDB hold and save the
 * local account. Blocking cloud work runs in ProfileAsyncTask. Its doRequest result goes to
 * onResult, and onFinish follows. The simpler calls use the SDK's own async callbacks.
 */
package com.lanralio.freebee.user;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.FreebeeMETAHelper;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.FirmwareVersionInfo;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dfu.utility.FileHelper;
import com.lanralio.freebee.kii.dao.KiiFirmwareDao;
import com.lanralio.freebee.kii.dao.KiiRunDataDayDao;
import com.lanralio.freebee.kii.dao.KiiRunIntervalDao;
import com.lanralio.freebee.kii.dao.KiiSleepDataDao;
import com.lanralio.freebee.kii.dao.KiiSleepDataDayDao;
import com.lanralio.freebee.kii.dao.KiiSleepIntervalDataDao;
import com.lanralio.freebee.kii.dao.KiiSwimDataBestDao;
import com.lanralio.freebee.kii.dao.KiiSwimDataDayDao;
import com.lanralio.freebee.kii.dao.KiiSwimPeriodDao;
import com.lanralio.freebee.kii.dao.KiiUserPhotoDao;
import com.lanralio.freebee.kii.dao.KiiWalkDataDao;
import com.lanralio.freebee.kii.dao.KiiWalkDataDayDao;
import com.lanralio.freebee.kii.model.FirmwareVersion;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserPhoto;
import com.lanralio.freebee.kii.model.UserSwimDataBest;
import com.lanralio.freebee.kii.model.UserSwimDataBestStatics;
import com.lanralio.freebee.kii.model.UserSwimDataBestStaticsDataSource;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import com.lanralio.freebee.util.WatchProductDataSource;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiCallback;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.UserFields;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.brivelor.cloud.storage.callback.KiiUserUpdateCallback;
import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.RefreshTokenFailedException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransfer;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferCallback;
import com.brivelor.cloud.storage.resumabletransfer.KiiUploader;
import com.brivelor.cloud.storage.social.connector.KiiSocialNetworkConnector;
import com.brivelor.sdk.photocolle.AuthenticationException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, only the static sync flag, so any number of instances can be created
 * and they all share that flag.
 */
public class ProfileManager {

    /**
     * Lets only one syncKiiData run at a time across every instance. It is set before the
     * background task is built and cleared in that task's onFinish.
     */
    private static boolean isSyncWithKii = false;

    private static final String TAG = ProfileManager.class.getName();

    /**
     * Registers a new cloud user whose login name is the email, with the password as the trailing
     * argument. The handler gets exactly one result: success with null data, or an Exception-type
     * failure.
     */
    public void createKiiUser(final String userName, String userPassword, final KiiTaskHandler taskHandler) {
        final KiiUser.Builder builder = KiiUser.builderWithEmail(userName);
        KiiUser kiiUser = builder.build();
        // Register the user to Kii Cloud
        kiiUser.register(new KiiUserCallBack() {

            @Override
            public void onRegisterCompleted(int token, KiiUser user, Exception e) {
                KiiResult kiiResult;
                if (e != null) {
                    // Something went wrong. Handle the error
                    Log.w(TAG, ("Crate KII user failure:" + e.getMessage()));
                    LogUtil.error(e, "Crate KII user failure:");
                    // Every registration error maps to KiiErrorType.Exception. The login methods
                    // below treat auth errors differently.
                    kiiResult = KiiResult.processFail("Crate KII user failure", KiiErrorType.Exception, e);
                    taskHandler.onResult(kiiResult);
                } else {
                    // Registered and logged in!
                    Log.i(TAG, "Create KII user success");
                    // Caching the new user here lets UpdateUserProfile skip its token login and
                    // push fields directly.
                    Common.kiiUser = user;
                    kiiResult = KiiResult.processSuccess("Crate KII user success", null);
                    taskHandler.onResult(kiiResult);
                }
            }
        }, userPassword);
    }

    /**
     * Maps every Account setting onto named cloud fields, and getAccountByKiiUser reads the same
     * field names back. Null values become fixed defaults so every field is always written, except
     * country and lastUploadDate, which are added only when present. The kiiUser argument is not
     * read here.
     */
    private UserFields _updateProfile(KiiUser kiiUser, Account account) {
        UserFields userFields = new UserFields();
        userFields.putDisplayName(account.getName());
        if (!StringHelper.isNullOrEmpty(account.getCountry())) {
            userFields.putCountry(account.getCountry());
        }
        // Stored as a boolean. When the field is missing, getAccountByKiiUser reads it back as
        // true.
        userFields.set("gender", account.getIsMale());
        // intValue() stores height and weight as whole numbers. getAccountByKiiUser treats a
        // height above 0 as the sign of a filled-in profile.
        userFields.set("height", account.getHeight().intValue());
        userFields.set("weight", account.getWeight().intValue());
        userFields.set("hand", account.getIsRightHandedness());
        // Collapses the length unit to one boolean: "meter" gives true, anything else (for example
        // "feet") gives false. On read, true becomes "kg"/"meter" and false becomes "lbs"/"feet".
        userFields.set("unit", "meter".equals(account.getLengthUnit()));
        userFields.set("productType", account.getProductType());
        userFields.set("reminderType", account.getReminderType());
        userFields.set("reminderDistance", account.getReminderDistance());
        userFields.set("reminderTime", account.getReminderTime());
        userFields.set("swimReminderType", account.getSwimReminderType());
        userFields.set("swimReminderLap", account.getSwimReminderLap());
        userFields.set("swimReminderDistance", account.getSwimReminderDistance());
        userFields.set("swimReminderTime", account.getSwimReminderTime());
        userFields.set("poolLength", account.getPoolLength());
        // 0L stands for "no birthday". getAccountByKiiUser turns a stored 0 back into a null date.
        userFields.set("birth", account.getBirthday() != null ? account.getBirthday().getTime() : 0L);
        userFields.set("goal_walk", account.getWalkGoal());
        userFields.set("hour_format", account.getHourType());
        // Also 0L when unset. On read, a stored 0 becomes null, but a missing field becomes
        // Common.getDefaultInstallTime().
        userFields.set("install_time", account.getInstallTime() != null ? account.getInstallTime().getTime() : 0L);
        // Added only when the account has a date. syncKiiData writes this field again after this
        // method returns, using its own timestamp, when all uploads succeed.
        if (account.getLastUploadDate() != null) {
            userFields.set("lastUploadDate", account.getLastUploadDate().getTime());
        }
        // Empty strings stand in for missing values so the field always exists. On read, an empty
        // uuid is turned back into null.
        userFields.set("facebookKey", account.getFacebookKey() != null ? account.getFacebookKey() : "");
        userFields.set("kiiUserPhoto", account.getKiiUserPhoto() != null ? account.getKiiUserPhoto() : "");
        if (account.getProductUUid() != null) {
            userFields.set("uuid", account.getProductUUid());
        } else {
            userFields.set("uuid", "");
        }
        return userFields;
    }

    /**
     * Sends the built fields with null as the first update argument. On success, the returned user
     * replaces Common.kiiUser and is also the result data. On failure, the handler gets an
     * Exception-type result.
     */
    private void updateProfile(KiiUser kiiUser, final Account account, final KiiTaskHandler taskHandler) {
        UserFields userFields = _updateProfile(kiiUser, account);
        kiiUser.update(null, userFields, new KiiUserUpdateCallback() {
            @Override
            public void onUpdateCompleted(KiiUser user, Exception e) {
                KiiResult kiiResult;
                if (e == null) {
                    Common.kiiUser = user;
                    kiiResult = KiiResult.processSuccess("success", user);
                    taskHandler.onResult(kiiResult);
                } else {
                    LogUtil.error(e, "update KII user");
                    kiiResult = KiiResult.processFail("update profile failure", KiiErrorType.Exception, e);
                    taskHandler.onResult(kiiResult);
                }
            }
        });
    }

    /**
     * Needs a cached cloud user before it can push fields. If none is cached, it first logs in
     * with the account's stored access token. Any login failure is passed straight to the caller,
     * and no update happens.
     */
    public void UpdateUserProfile(final Account account, final KiiTaskHandler taskHandler) {
        if (Common.kiiUser == null) {
            getUserInfoWithToken(account.getAccessToken(), new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    if (response.isSuccess()) {
                        // getUserInfoWithToken sets Common.kiiUser before it calls this handler
                        // with success, so at this point it holds the freshly logged-in user.
                        Common.kiiUser.setDisplayname(account.getName());
                        Common.kiiUser.setCountry(account.getCountry());
                        // Copies the new session's token into the local account and saves it
                        // before pushing fields, so later token logins use the current token. On
                        // this path the country is copied even when it is null.
                        account.setAccessToken(Common.kiiUser.getAccessToken());
                        Common.AccountDB.update(account);

                        updateProfile(Common.kiiUser, account, taskHandler);
                    } else {
                        taskHandler.onResult(response);
                    }
                }
            });
        } else {
            Common.kiiUser.setDisplayname(account.getName());
            // On the cached path a null country is skipped, so the cached user keeps its old
            // country.
            if (account.getCountry() != null) {
                Common.kiiUser.setCountry(account.getCountry());
            }
            updateProfile(Common.kiiUser, account, taskHandler);
        }
    }

    /**
     * Logs in with a saved access token. UnauthorizedException maps to KiiErrorType.Auth so
     * callers can ask the user to sign in again, and every other error maps to Exception.
     */
    public void getUserInfoWithToken(String accessToken, final KiiTaskHandler taskHandler) {
        // Login with access token
        KiiUser.loginWithToken(new KiiUserCallBack() {
            @Override
            public void onLoginCompleted(int token, KiiUser user, Exception e) {
                if (e != null) {
                    LogUtil.error(e, "get KII user info");
                    KiiResult kiiResult;
                    // Login failed. Let's see if error is due to incorrect
                    // username/password.
                    if (e instanceof UnauthorizedException) {
                        kiiResult = KiiResult.processFail("invalid password", KiiErrorType.Auth, e);
                        taskHandler.onResult(kiiResult);
                    } else {
                        // Login failed.
                        kiiResult = KiiResult.processFail("other exception", KiiErrorType.Exception, e);
                        taskHandler.onResult(kiiResult);
                    }
                } else {
                    // Login succeeded.
                    Common.kiiUser = user;
                    // On success the result data is an Account rebuilt from the cloud fields, not
                    // the KiiUser. The password is null because a token login has none.
                    taskHandler.onResult(KiiResult.processSuccess("Login success", getAccountByKiiUser(user, null)));
                }
            }
        }, accessToken);
    }

    /**
     * Fire-and-forget: nothing is reported to the caller, and every handler hook is empty. It does
     * nothing when the account has no local photo path.
     */
    public void uploadUserPhoto(final Account account) {
        if (!StringUtils.isBlank(account.getUserPhotoPath())) {
            try {
                ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(KiiResult<Object> response) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public KiiResult<Object> doRequest() {
                        try {
                            // reuse the existing photo object or create a new one
                            KiiUserPhotoDao kiiUserPhotoDao = new KiiUserPhotoDao(Common.kiiUser, account);
                            // Looks up a photo object by the account's email. If one exists it is
                            // reused, so each email keeps a single photo object instead of gaining
                            // a new one per upload.
                            List<UserPhoto> userPhotoList = kiiUserPhotoDao.getPhotos(1, account.getEmail());
                            KiiObject userPhotoObj;
                            if (userPhotoList != null && userPhotoList.size() > 0) {
                                userPhotoObj = userPhotoList.get(0).getKiiObject();
                            } else {
                                // Used only when no photo exists for this email yet: a new object
                                // in the "UserPhoto" bucket.
                                userPhotoObj = Kii.bucket("UserPhoto").object();
                            }
                            userPhotoObj.set("title", account.getName());
                            userPhotoObj.set("email", account.getEmail());
                            // The stored path is turned into a full file path by PhotoHelper
                            // before the uploader opens it.
                            File userPhoto = new File(PhotoHelper.getFullPath(account.getUserPhotoPath()));
                            KiiUploader uploader = userPhotoObj.uploader(MainApplicationBase.getContext(), userPhoto);
                            userPhotoObj.set("fileSize", userPhoto.length());
                            final KiiObject finalUserPhotoObj = userPhotoObj;
                            // The resumable transfer runs asynchronously, so its success or
                            // failure reaches only the log and this callback, never doRequest's
                            // return value.
                            uploader.transferAsync(new KiiRTransferCallback() {
                                @Override
                                public void onStart(KiiRTransfer operator) {
                                    LogUtil.info("upload user photo start");
                                }

                                @Override
                                public void onProgress(KiiRTransfer operator, long completedInBytes, long totalSizeinBytes) {
                                    // Percentage for logging, for example 512 of 2048 bytes logs
                                    // 25.0.
                                    float progress = (float) completedInBytes / (float) totalSizeinBytes * 100f;
                                    LogUtil.info(String.format("upload user photo:%f", progress));
                                }

                                @Override
                                public void onTransferCompleted(KiiRTransfer operator, Exception e) {
                                    if (e != null) {
                                        LogUtil.error(e, "upload user photo fail");
                                    } else {
                                        LogUtil.info("upload user photo success");
                                        // The object URI is saved locally only the first time.
                                        // Later uploads reuse the object found by email, so an
                                        // already-stored URI stays the one recorded.
                                        if (StringUtils.isBlank(account.getKiiUserPhoto())) {
                                            account.setKiiUserPhoto(finalUserPhotoObj.toUri().toString());
                                            Common.AccountDB.update(account);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("Profile", "upload user photo", ex);
                        }
                        // Returns as soon as the transfer has been started, before the upload
                        // finishes.
                        return null;
                    }
                });
                asyncTask.execute("upload user photo");
            } catch (Exception ex) {
                LogUtil.error(ex, "upload user photo error");
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and queries with the cached user and current
     * account. A null or empty email array returns null rather than an empty list.
     */
    public List<UserPhoto> downloadUserPhoto (String[] emails) {
        List<UserPhoto> userPhotoList = null;
        if (emails != null && emails.length > 0) {
            KiiUserPhotoDao kiiUserPhotoDao = new KiiUserPhotoDao(Common.kiiUser, Common.CurrentAccount);
            userPhotoList = kiiUserPhotoDao.getPhotos(emails.length, emails);
        }
        return userPhotoList;
    }

    /**
     * Looks a user up by email. NotFoundException maps to KiiErrorType.Notfound so a caller can
     * tell "no such user" apart from other failures. On success the result data is the found
     * KiiUser.
     */
    public void checkUserExist(String email, final KiiTaskHandler taskHandler) {
        KiiUser.findUserByEmail(email, new KiiUserCallBack() {
            @Override
            public void onFindCompleted(int token, KiiUser caller, KiiUser found, Exception e) {
                KiiResult kiiResult;
                if (e != null) {
                    if (e instanceof NotFoundException) {
                        kiiResult = KiiResult.processFail("not found", KiiErrorType.Notfound, e);
                        taskHandler.onResult(kiiResult);
                    } else {
                        kiiResult = KiiResult.processFail("other exception", KiiErrorType.Exception, e);
                        taskHandler.onResult(kiiResult);
                    }
                } else {
                    // User found.
                    kiiResult = KiiResult.processSuccess("found User", found);
                    taskHandler.onResult(kiiResult);
                }
            }
        });
    }

    /**
     * Password login. An AuthenticationException is reported as an Auth failure, and any other
     * error as Exception.
     */
    public void getUserInfo(final String userName, final String password, final KiiTaskHandler taskHandler) {

        // Login with username and password
        KiiUser.logIn(new KiiUserCallBack() {
            @Override
            public void onLoginCompleted(int token, KiiUser user, Exception e) {
                KiiResult kiiResult;
                if (e != null) {
                    LogUtil.error(e, "get KII user info");
                    // Login failed. Let's see if error is due to incorrect
                    // username/password.
                    if (e instanceof AuthenticationException) {
                        kiiResult = KiiResult.processFail("invalid password", KiiErrorType.Auth, e);
                        taskHandler.onResult(kiiResult);
                    } else {
                        // Login failed.
                        kiiResult = KiiResult.processFail("other exception", KiiErrorType.Exception, e);
                        taskHandler.onResult(kiiResult);
                    }
                } else {
                    // Login succeeded.
                    Common.kiiUser = user;
                    // Unlike the token login, the typed password is passed through, so the
                    // returned Account carries it when the cloud profile is filled in.
                    taskHandler.onResult(KiiResult.processSuccess("Login success", getAccountByKiiUser(user, password)));
                }
            }
        }, userName, password);
    }

    /**
     * Builds a local Account from a cloud user. A stored height above 0 means the profile was
     * filled in, and then every field is read, each with its own default when missing. Otherwise
     * the default account template is used with only name, token and email copied. In both cases a
     * linked Facebook account then sets the Facebook key.
     */
    public Account getAccountByKiiUser(KiiUser kiiUser, String password) {
        Account account;
        // Example: height 170 reads the full profile. A missing height, or 0, falls back to the
        // template even if other fields such as weight exist.
        boolean hasData = kiiUser.has("height") && kiiUser.getInt("height") > 0;
        if (hasData) {
            account = new Account(null, kiiUser.getDisplayname(), kiiUser.getEmail(), password,
                    kiiUser.has("gender") ? kiiUser.getBoolean("gender") : true,
                    kiiUser.has("hand") ? kiiUser.getBoolean("hand") : true,
                    kiiUser.has("height") ? kiiUser.getInt("height") : 0,
                    kiiUser.has("weight") ? kiiUser.getInt("weight") : 0,
                    kiiUser.has("birth") ? (kiiUser.getLong("birth", 0) == 0 ? null : new Date(kiiUser.getLong("birth", 0))) : null,
                    kiiUser.has("unit") && kiiUser.getBoolean("unit") ? "kg" : "lbs",
                    kiiUser.has("unit") && kiiUser.getBoolean("unit") ? "meter" : "feet",
                    kiiUser.has("goal_walk") ? kiiUser.getInt("goal_walk") : 8000,
                    0, kiiUser.has("productType") ?
                    (WatchProductDataSource.getInstance().getProductByWatchName(kiiUser.getString("productType")) != null ? WatchProductDataSource.getInstance().getProductByWatchName(kiiUser.getString("productType")).getKey() : null) : null,
                    kiiUser.has("reminderType") ? kiiUser.getInt("reminderType") : Common.Reminders.NO.intValue(),
                    kiiUser.has("reminderDistance") ? kiiUser.getInt("reminderDistance") : 20,
                    kiiUser.has("reminderTime") ? kiiUser.getInt("reminderTime") : 35,
                    kiiUser.has("swimReminderType") ? kiiUser.getInt("swimReminderType") : Common.Reminders.NO.intValue(),
                    kiiUser.has("swimReminderLap") ? kiiUser.getInt("swimReminderLap") : 5,
                    kiiUser.has("swimReminderDistance") ? kiiUser.getInt("swimReminderDistance") : 100,
                    kiiUser.has("swimReminderTime") ? kiiUser.getInt("swimReminderTime") : 5,
                    kiiUser.getCountry(),
                    null,
                    kiiUser.has("poolLength") ? kiiUser.getInt("poolLength") : 50, kiiUser.getAccessToken(), null,
                    kiiUser.has("uuid") ? (StringHelper.isNullOrEmpty(kiiUser.getString("uuid")) ? null : kiiUser.getString("uuid")) : null,
                    kiiUser.has("hour_format") ? kiiUser.getBoolean("hour_format") : true,
                    kiiUser.has("install_time") ? (kiiUser.getLong("install_time", 0) == 0 ? null : new Date(kiiUser.getLong("install_time", 0))) : Common.getDefaultInstallTime(),
                    kiiUser.has("facebookKey") ? kiiUser.getString("facebookKey") : null,
                    null,
                    kiiUser.has("kiiUserPhoto") ? kiiUser.getString("kiiUserPhoto") : null);
        } else {
            // In this branch the password argument is not used, and the password is set to null.
            account = Common.AccountTableDefault.newInstance();
            account.setName(kiiUser.getDisplayname());
            account.setAccessToken(kiiUser.getAccessToken());
            account.setEmail(kiiUser.getEmail());
            account.setPassword(null);
        }

        // A linked Facebook account's social ID overrides whatever facebookKey field was read
        // above.
        if (kiiUser.isLinkedWithSocialProvider(KiiSocialNetworkConnector.Provider.FACEBOOK)) {
            account.setFacebookKey(kiiUser.getLinkedSocialAccounts().get(KiiSocialNetworkConnector.Provider.FACEBOOK).getSocialAccountId());
        }
        return account;
    }

    /**
     * Runs a full two-way sync in the background. It first decides whether to download by
     * comparing local and cloud last-upload dates, then uploads every data type, then pushes the
     * profile, then downloads when needed. A call made while a sync is running returns without
     * ever calling its handler.
     */
    public void syncKiiData(final KiiTaskHandler handler) {
        try {
            if (!isSyncWithKii) {
                isSyncWithKii = true;
                ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                    @Override
                    public void onStart() {
                        LogUtil.info("kii profile sync start");
                    }

                    @Override
                    public void onResult(KiiResult<Object> response) {
                        if (response.isSuccess()) {
                            LogUtil.info("kii profile sync success:" + response.getMessage());
                        } else {
                            LogUtil.info("kii profile sync fail" + response.getMessage());
                        }

                        // The handler is optional. Logging happens either way.
                        if (handler != null) {
                            handler.onResult(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.info("kii profile sync complete");
                        // Clearing the flag here, after onResult, lets the next syncKiiData call
                        // start a new run.
                        isSyncWithKii = false;
                    }

                    @Override
                    public KiiResult<Object> doRequest() {
                        KiiResult kiiResult;
                        try {
                            // compare the last upload time
                            Date lastUploadDateDatabase = Common.CurrentAccount.getLastUploadDate();
                            // Decided before any upload, so the uploads below cannot change the
                            // comparison.
                            boolean needDownloadData = false;
                            // Uses the SDK's current user if there is one, otherwise logs in with
                            // the stored token. Either way, refresh() pulls the latest server
                            // fields, including lastUploadDate, before they are compared. With no
                            // token, it returns an Auth failure and does no sync.
                            KiiUser kiiUser = KiiUser.getCurrentUser();
                            if (kiiUser == null) {
                                if (Common.CurrentAccount.getAccessToken() != null) {
                                    kiiUser = KiiUser.loginWithToken(Common.CurrentAccount.getAccessToken());
                                    kiiUser.refresh();
                                } else {
                                    return KiiResult.processFail("please login again", KiiErrorType.Auth);
                                }
                            } else {
                                kiiUser.refresh();
                            }
                            // A missing field or a stored 0 both count as "no cloud date".
                            Date lastUploadDateKii = kiiUser.has("lastUploadDate") ? (kiiUser.getLong("lastUploadDate", 0) == 0 ? null : new Date(kiiUser.getLong("lastUploadDate", 0))) : null;
                            Log.d(TAG, "database last upload date:" + DateHelper.formatTime(lastUploadDateDatabase) + ",online date:" + DateHelper.formatTime(lastUploadDateKii));
                            // Examples: no local date, or no cloud date, means download. Local
                            // 10:00 with cloud 12:00 also downloads. Local 12:00 with cloud 10:00,
                            // or equal times, skips the download.
                            if (lastUploadDateDatabase == null || lastUploadDateKii == null) {
                                needDownloadData = true;
                                Log.d(TAG, "load from kii");
                            } else if (lastUploadDateDatabase.getTime() < lastUploadDateKii.getTime()) {
                                needDownloadData = true;
                                Log.d(TAG, "load from kii");
                            } else {
                                Log.d(TAG, "current newer than online,ignore");
                            }

                            // The isSuccess && guard means that once one step fails, every later
                            // step is skipped and the flag stays false. Uploads run in this order:
                            // walk, walk day, sleep, sleep day, sleep interval, run day, run
                            // interval, swim period, swim day, swim best.
                            boolean isSuccess = true;
                            // Taken once so the cloud profile and the local account get the same
                            // timestamp on success. The next sync then sees equal dates and skips
                            // downloading, unless another upload moves the cloud date later.
                            Date currentDate = new Date();
                            // upload data to kii
                            // walk data
                            KiiWalkDataDao walkDataDao = new KiiWalkDataDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && walkDataDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // walk data day
                            KiiWalkDataDayDao walkDataDayDao = new KiiWalkDataDayDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && walkDataDayDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // sleep data
                            KiiSleepDataDao sleepDataDao = new KiiSleepDataDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && sleepDataDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // sleep data day
                            KiiSleepDataDayDao sleepDataDayDao = new KiiSleepDataDayDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && sleepDataDayDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // sleep interval data
                            KiiSleepIntervalDataDao kiiSleepIntervalDataDao = new KiiSleepIntervalDataDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && kiiSleepIntervalDataDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // run data day
                            KiiRunDataDayDao runDataDayDao = new KiiRunDataDayDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && runDataDayDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // run interval
                            KiiRunIntervalDao runIntervalDao = new KiiRunIntervalDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && runIntervalDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // swim period
                            KiiSwimPeriodDao swimPeriodDao = new KiiSwimPeriodDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && swimPeriodDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // swim daily
                            KiiSwimDataDayDao swimDataDayDao = new KiiSwimDataDayDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && swimDataDayDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                            // swim best
                            KiiSwimDataBestDao kiiSwimDataBestDao = new KiiSwimDataBestDao(kiiUser, Common.CurrentAccount);
                            if (isSuccess && kiiSwimDataBestDao.syncDataToKii().isSuccess()) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }

                            // update profile
                            UserFields userFields = _updateProfile(kiiUser, Common.CurrentAccount);
                            // The profile is pushed even when an upload failed, but the new
                            // lastUploadDate is added only when every upload succeeded. The update
                            // blocks this background thread.
                            if (isSuccess) {
                                userFields.set("lastUploadDate", currentDate.getTime());
                            }
                            kiiUser.update(null, userFields);

                            // download from Kii
                            String isUpdateData = null;
                            // Downloads reuse the same DAO objects, in the same order and with the
                            // same short-circuit. If any upload failed, none of them run.
                            if (needDownloadData) {
                                // walk data
                                if (isSuccess && walkDataDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // walk data day
                                if (isSuccess && walkDataDayDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // sleep data
                                if (isSuccess && sleepDataDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }

                                // sleep data day
                                if (isSuccess && sleepDataDayDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // sleep interval data
                                if (isSuccess && kiiSleepIntervalDataDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // Run data day
                                if (isSuccess && runDataDayDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // Run interval
                                if (isSuccess && runIntervalDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // swim period
                                if (isSuccess && swimPeriodDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // swim daily
                                if (isSuccess && swimDataDayDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                // swim best
                                if (isSuccess && kiiSwimDataBestDao.syncDataFromKii().isSuccess()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }

                                // Marks that the download branch was entered. The "Y" reaches the
                                // caller only on overall success, when every download actually
                                // ran.
                                isUpdateData = "Y";
                            }


                            // Only on full success is the local last-upload date moved to the
                            // shared timestamp and saved. The result data is "Y" when cloud data
                            // was downloaded, otherwise null.
                            if (isSuccess) {
                                // update last upload time
                                Common.CurrentAccount.setLastUploadDate(currentDate);
                                Common.AccountDB.update(Common.CurrentAccount);
                                kiiResult = KiiResult.processSuccess("sync success", isUpdateData);
                            } else {
                                // On failure neither date is advanced by this run, so the next
                                // sync compares the same dates again.
                                kiiResult = KiiResult.processFail("sync partly fail", KiiErrorType.Exception);
                            }
                        } catch (RefreshTokenFailedException refreshTokenException) {
                            // Exceptions map to result types as follows: token-refresh and
                            // forbidden errors become Auth, I/O errors become Network, and other
                            // app or general exceptions become Exception. Each one is logged
                            // first.
                            LogUtil.error(refreshTokenException, "sync KII data processing error.");
                            kiiResult = KiiResult.processFail("sync KII data processing error:" + refreshTokenException.getMessage(), KiiErrorType.Auth, refreshTokenException);
                        } catch (ForbiddenException forbiddenException) {
                            LogUtil.error(forbiddenException, "sync KII data processing error.");
                            kiiResult = KiiResult.processFail("sync KII data processing error:" + forbiddenException.getMessage(), KiiErrorType.Auth, forbiddenException);
                        } catch (IOException ioException) {
                            LogUtil.error(ioException, "sync KII data processing error.");
                            kiiResult = KiiResult.processFail("sync KII data processing error:" + ioException.getMessage(), KiiErrorType.Network, ioException);
                        } catch (AppException appException) {
                            LogUtil.error(appException, "sync KII data processing error.");
                            kiiResult = KiiResult.processFail("sync KII data processing error:" + appException.getMessage(), KiiErrorType.Exception, appException);
                        } catch (Exception ex) {
                            LogUtil.error(ex, "sync KII data processing error.");
                            kiiResult = KiiResult.processFail("sync KII data processing error:" + ex.getMessage(), KiiErrorType.Exception, ex);
                        }
                        // The returned result is passed to onResult above, and then onFinish
                        // clears the sync flag.
                        return kiiResult;
                    }
                });
                asyncTask.execute("Run sync profile");
            }
        } catch (Exception ex) {
            // An error while building or starting the task is only logged, and the handler is not
            // called.
            LogUtil.error(ex, "sync KII data error");
        }
    }

    /**
     * Returns the refreshed current user, logging in with the stored token if the SDK has none.
     * Returns null when there is neither a current user nor a token.
     * getSwimLeadershipBoardRankForPersonal and changePassword check for null; the world, Facebook
     * and firmware tasks pass the result straight to their DAOs.
     */
    private KiiUser refreshUser() throws IOException, BadRequestException, UnauthorizedException, ForbiddenException, ConflictException, NotFoundException, UndefinedException {
        KiiUser kiiUser = KiiUser.getCurrentUser();
        if (kiiUser == null) {
            if (Common.CurrentAccount.getAccessToken() != null) {
                kiiUser = KiiUser.loginWithToken(Common.CurrentAccount.getAccessToken());
                kiiUser.refresh();
            } else {
                kiiUser = null;
            }
        } else {
            kiiUser.refresh();
        }
        return kiiUser;
    }

    /**
     * 取得Swim Leadershop Board Rank
     * @param handler
     */
    public void getSwimLeadershipBoardRankForWorld(final KiiTaskHandler handler) {
        // In the background, builds one ranked board per swim menu item (except PERFORMANCE) and
        // per distance, then returns them all in one UserSwimDataBestStaticsDataSource as the
        // success data.
        try {
            ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                @Override
                public void onStart() {
                    LogUtil.info("get swim leadership start");
                }

                @Override
                public void onResult(KiiResult<Object> response) {
                    if (handler != null) {
                        handler.onResult(response);
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.info("get swim leadership finish");
                }

                @Override
                public KiiResult<Object> doRequest() {
                    KiiResult kiiResult;
                    try {
                        // refresh user
                        KiiUser kiiUser = refreshUser();

                        // get record
                        UserSwimDataBestStaticsDataSource userSwimDataBestStaticsDataSource = new UserSwimDataBestStaticsDataSource();
                        // all time Swim
                        for (Enums.SwimMenuItem currentItem : Enums.SwimMenuItem.values()) {
                            // PERFORMANCE gets no board. Every other menu item is handled.
                            if (currentItem != Enums.SwimMenuItem.PERFORMANCE) {
                                // The swim type is the menu item's numeric value. isMale is fixed
                                // to true, so both the distance list and the queries use that
                                // setting.
                                Long swimType = new Long(currentItem.getValue());
                                boolean isMale = true;
                                // The inner loop makes one board per distance listed for this
                                // item.
                                List<Integer> distances = SwimDistanceDataSource.getInstance().getDistances(currentItem, isMale);
                                for (Integer distance : distances) {
                                    KiiSwimDataBestDao kiiSwimDataBestDao = new KiiSwimDataBestDao(kiiUser, Common.CurrentAccount);
                                    LogUtil.info("Get swim leadership best record:" + currentItem.description() + "," + (isMale ? "Male" : "Female") + "," + distance);
                                    List<UserSwimDataBest> userSwimDataBests = kiiSwimDataBestDao.getBestRecord(distance.longValue(), swimType, isMale, null);
                                    boolean currentUserIncluded = false;
                                    if (userSwimDataBests != null) {
                                        // Ranks follow the order the query returned, starting at
                                        // 1. For example three records become ranks 1, 2 and 3.
                                        // The loop also notes whether the current user's email is
                                        // among them.
                                        int rank = 1;
                                        for (UserSwimDataBest userSwimDataBest : userSwimDataBests) {
                                            if (userSwimDataBest.getEmail().equals(Common.CurrentAccount.getEmail())) {
                                                currentUserIncluded = true;
                                            }
                                            userSwimDataBest.setRank(rank++);
                                        }
                                    }

                                    // When the user is missing from a non-null board, their own
                                    // record from getMyRecordRank is appended at the end, keeping
                                    // the rank that call set. A null board gets nothing added and
                                    // is stored as null.
                                    if (!currentUserIncluded && userSwimDataBests != null) {
                                        // add current user
                                        UserSwimDataBest userSwimDataBestCurrent = kiiSwimDataBestDao.getMyRecordRank(distance.longValue(), swimType, isMale);
                                        if (userSwimDataBestCurrent != null) {
                                            userSwimDataBests.add(userSwimDataBestCurrent);
                                        }
                                    }

                                    // Each board is stored with its distance, swim type and
                                    // gender, so the UI can find the board for a given selection.
                                    UserSwimDataBestStatics userSwimDataBestStatics = new UserSwimDataBestStatics(distance.longValue(), swimType, isMale, userSwimDataBests);
                                    userSwimDataBestStaticsDataSource.add(userSwimDataBestStatics);
                                }
                            }
                        }

                        LogUtil.info("get swim leadership category:" + userSwimDataBestStaticsDataSource.size());
                        kiiResult = KiiResult.processSuccess("sync success", userSwimDataBestStaticsDataSource);
                    } catch (RefreshTokenFailedException refreshTokenException) {
                        LogUtil.error(refreshTokenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error:" + refreshTokenException.getMessage(), KiiErrorType.Auth, refreshTokenException);
                    } catch (ForbiddenException forbiddenException) {
                        LogUtil.error(forbiddenException, "get swim leadership error.");
                        // Auth, Network and Exception are mapped the same way as in syncKiiData.
                        kiiResult = KiiResult.processFail("sget swim leadership error:" + forbiddenException.getMessage(), KiiErrorType.Auth, forbiddenException);
                    } catch (IOException ioException) {
                        LogUtil.error(ioException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error", KiiErrorType.Network, ioException);
                    } catch (AppException appException) {
                        LogUtil.error(appException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error", KiiErrorType.Exception, appException);
                    } catch (Exception ex) {
                        LogUtil.error(ex, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error", KiiErrorType.Exception, ex);
                    }
                    return kiiResult;
                }
            });
            asyncTask.execute("get swim leadership profile");
        } catch (Exception ex) {
            // Errors that happen before the task starts are only logged, and the handler is not
            // called.
            LogUtil.error(ex, "get swim leadership error");
        }
    }

    /**
     * 取得朋友Rank
     * @param handler
     */
    public void getSwimLeadershipBoardRankForFacebook(final KiiTaskHandler handler) {
        // Same board building as the world version, but each query is limited to Facebook IDs: the
        // user's own plus every friend returned by the Graph API.
        try {
            ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                @Override
                public void onStart() {
                    LogUtil.info("get swim leadership facebook start");
                }

                @Override
                public void onResult(KiiResult<Object> response) {
                    if (handler != null) {
                        handler.onResult(response);
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.info("get swim leadership facebook finish");
                }

                @Override
                public KiiResult<Object> doRequest() {
                    KiiResult kiiResult;
                    try {
                        // refresh user
                        KiiUser kiiUser = refreshUser();
                        final List<String> facebookFriends = new ArrayList<>();
                        // When no Facebook account is linked, the ID list stays empty and no
                        // boards are built. The result is still a success, with an empty
                        // container.
                        if (Common.isLinkFacebook()) {
                            // A linked account without a current Facebook token returns an
                            // AuthFacebook failure. sendRequestLoginMsg recognises that code and
                            // shows the Facebook re-login message.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                // The user's own ID is added first so they appear on their
                                // friends' boards.
                                facebookFriends.add(AccessToken.getCurrentAccessToken().getUserId());
                                // Each friend object's "id" is appended to the shared final list.
                                // executeAndWait blocks this background thread until the request
                                // completes, so the list is read only after the request has
                                // returned.
                                GraphRequest request = GraphRequest.newMyFriendsRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONArrayCallback() {
                                            @Override
                                            public void onCompleted(
                                                    JSONArray jsonArray,
                                                    GraphResponse response) {
                                                try {
                                                    // A Graph error or a bad entry is only logged, and
                                                    // the list keeps whatever IDs were already added, at
                                                    // least the user's own.
                                                    if (response.getError() != null) {
                                                        Log.e(TAG, response.getError().toString());
                                                    } else {
                                                        if (jsonArray != null) {
                                                            Log.i(TAG, "friends:" + jsonArray.toString());
                                                            if (jsonArray.length() > 0) {
                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                    facebookFriends.add(((JSONObject)jsonArray.get(i)).getString("id"));
                                                                }
                                                            }
                                                        } else {
                                                            Log.i(TAG, "empty friends");
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Log.e(TAG, "获取Facebook friends异常", ex);
                                                }
                                            }
                                        });
                                request.executeAndWait();
                            } else {
                                // need login again
                                return KiiResult.processFail("facebook login required", KiiErrorType.AuthFacebook);
                            }
                        }

                        // get record
                        UserSwimDataBestStaticsDataSource userSwimDataBestStaticsDataSource = new UserSwimDataBestStaticsDataSource();
                        if (facebookFriends.size() > 0) {
                            // The ID list is copied into an array because getBestRecordForFacebook
                            // takes the IDs as an array.
                            String[] fs = new String[facebookFriends.size()];
                            facebookFriends.toArray(fs);
                            // all time Swim
                            for (Enums.SwimMenuItem currentItem : Enums.SwimMenuItem.values()) {
                                if (currentItem != Enums.SwimMenuItem.PERFORMANCE) {
                                    Long swimType = new Long(currentItem.getValue());
                                    boolean isMale = true;
                                    List<Integer> distances = SwimDistanceDataSource.getInstance().getDistances(currentItem, isMale);
                                    for (Integer distance : distances) {
                                        KiiSwimDataBestDao kiiSwimDataBestDao = new KiiSwimDataBestDao(kiiUser, Common.CurrentAccount);
                                        LogUtil.info("Get swim leadership best record facebook:" + currentItem.description() + "," + (isMale ? "Male" : "Female") + "," + distance);
                                        List<UserSwimDataBest> userSwimDataBests = kiiSwimDataBestDao.getBestRecordForFacebook(distance.longValue(), swimType, isMale, fs);
                                        boolean currentUserIncluded = false;
                                        if (userSwimDataBests != null) {
                                            int rank = 1;
                                            for (UserSwimDataBest userSwimDataBest : userSwimDataBests) {
                                                if (userSwimDataBest.getEmail().equals(Common.CurrentAccount.getEmail())) {
                                                    currentUserIncluded = true;
                                                }
                                                userSwimDataBest.setRank(rank++);
                                            }
                                        }

                                        // Same append of the user's own record as in the world
                                        // boards when they are not among the returned friends.
                                        if (!currentUserIncluded && userSwimDataBests != null) {
                                            // add current user
                                            UserSwimDataBest userSwimDataBestCurrent = kiiSwimDataBestDao.getMyRecordRank(distance.longValue(), swimType, isMale);
                                            if (userSwimDataBestCurrent != null) {
                                                userSwimDataBests.add(userSwimDataBestCurrent);
                                            }
                                        }

                                        UserSwimDataBestStatics userSwimDataBestStatics = new UserSwimDataBestStatics(distance.longValue(), swimType, isMale, userSwimDataBests);
                                        userSwimDataBestStaticsDataSource.add(userSwimDataBestStatics);
                                    }
                                }
                            }
                        }

                        LogUtil.info("get swim leadership category facebook:" + userSwimDataBestStaticsDataSource.size());
                        kiiResult = KiiResult.processSuccess("sync success", userSwimDataBestStaticsDataSource);
                    } catch (RefreshTokenFailedException refreshTokenException) {
                        LogUtil.error(refreshTokenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error:" + refreshTokenException.getMessage(), KiiErrorType.Auth, refreshTokenException);
                    } catch (ForbiddenException forbiddenException) {
                        LogUtil.error(forbiddenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("sget swim leadership error:" + forbiddenException.getMessage(), KiiErrorType.Auth, forbiddenException);
                    } catch (IOException ioException) {
                        LogUtil.error(ioException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error facebook", KiiErrorType.Network, ioException);
                    } catch (AppException appException) {
                        LogUtil.error(appException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error facebook", KiiErrorType.Exception, appException);
                    } catch (Exception ex) {
                        LogUtil.error(ex, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error facebook", KiiErrorType.Exception, ex);
                    }
                    return kiiResult;
                }
            });
            asyncTask.execute("get swim leadership profile facebook");
        } catch (Exception ex) {
            LogUtil.error(ex, "get swim leadership error facebook");
        }
    }

    /**
     * 取得个人Rank
     * @param handler
     */
    public void getSwimLeadershipBoardRankForPersonal(final KiiTaskHandler handler) {
        // Fetches all of the user's own best records in one query and groups them by swim type.
        // This gives one board per menu item rather than one per distance, and no ranks are
        // assigned.
        try {
            ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                @Override
                public void onStart() {
                    LogUtil.info("get swim leadership start personal");
                }

                @Override
                public void onResult(KiiResult<Object> response) {
                    if (handler != null) {
                        handler.onResult(response);
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.info("get swim leadership finish personal");
                }

                @Override
                public KiiResult<Object> doRequest() {
                    KiiResult kiiResult;
                    try {
                        // refresh user
                        KiiUser kiiUser = refreshUser();
                        // Unlike the world and Facebook versions, a missing user ends here with an
                        // Auth failure.
                        if (kiiUser == null) {
                            return KiiResult.processFail("please login again", KiiErrorType.Auth);
                        }

                        // get record
                        UserSwimDataBestStaticsDataSource userSwimDataBestStaticsDataSource = new UserSwimDataBestStaticsDataSource();
                        KiiSwimDataBestDao kiiSwimDataBestDao = new KiiSwimDataBestDao(kiiUser, Common.CurrentAccount);
                        LogUtil.info("Get swim leadership my best record:" + kiiUser.getEmail());
                        List<UserSwimDataBest> userSwimDataBestList = kiiSwimDataBestDao.getMyBestRecord();
                        // A null record list leaves the container empty, and the result is still a
                        // success.
                        if (userSwimDataBestList != null) {
                            for (Enums.SwimMenuItem currentItem : Enums.SwimMenuItem.values()) {
                                if (currentItem != Enums.SwimMenuItem.PERFORMANCE) {
                                    Long swimType = new Long(currentItem.getValue());

                                    List<UserSwimDataBest> userSwimDataBests = new ArrayList<>();
                                    for (UserSwimDataBest userSwimDataBest : userSwimDataBestList) {
                                        // Compared as int values, so a record whose swim type is 2
                                        // lands on the menu item whose value is 2.
                                        if (userSwimDataBest.getSwimType().intValue() == swimType.intValue()) {
                                            userSwimDataBests.add(userSwimDataBest);
                                        }
                                    }

                                    // The distance is null because each group holds records of
                                    // every distance for this swim type.
                                    UserSwimDataBestStatics userSwimDataBestStatics = new UserSwimDataBestStatics(null, swimType, true, userSwimDataBests);
                                    userSwimDataBestStaticsDataSource.add(userSwimDataBestStatics);
                                }
                            }
                        }

                        LogUtil.info("get swim leadership category:" + userSwimDataBestStaticsDataSource.size());
                        kiiResult = KiiResult.processSuccess("sync success", userSwimDataBestStaticsDataSource);
                    } catch (RefreshTokenFailedException refreshTokenException) {
                        LogUtil.error(refreshTokenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error:" + refreshTokenException.getMessage(), KiiErrorType.Auth, refreshTokenException);
                    } catch (ForbiddenException forbiddenException) {
                        LogUtil.error(forbiddenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("sget swim leadership error:" + forbiddenException.getMessage(), KiiErrorType.Auth, forbiddenException);
                    } catch (IOException ioException) {
                        LogUtil.error(ioException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error personal", KiiErrorType.Network, ioException);
                    } catch (AppException appException) {
                        LogUtil.error(appException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error personal", KiiErrorType.Exception, appException);
                    } catch (Exception ex) {
                        LogUtil.error(ex, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("get swim leadership error personal", KiiErrorType.Exception, ex);
                    }
                    return kiiResult;
                }
            });
            asyncTask.execute("get swim leadership profile personal");
        } catch (Exception ex) {
            LogUtil.error(ex, "get swim leadership error personal");
        }
    }

    /**
     * In the background, compares the newest firmware listed in the cloud with the version
     * AppConfig recorded. It downloads the file when the cloud version is newer or the local file
     * is missing, and records the new version only after the download succeeds.
     */
    public void checkDfuFirmwareVersion(final KiiTaskHandler handler) {
        try {
            ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
                @Override
                public void onStart() {
                    LogUtil.info("check dfu firmware version start");
                }

                @Override
                public void onResult(KiiResult<Object> response) {
                    if (handler != null) {
                        handler.onResult(response);
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.info("check dfu firmware version finish");
                }

                @Override
                public KiiResult<Object> doRequest() {
                    KiiResult kiiResult;
                    try {
                        // refresh user
                        KiiUser kiiUser = refreshUser();
                        KiiFirmwareDao kiiFirmwareDao = new KiiFirmwareDao(kiiUser, Common.CurrentAccount);
                        FirmwareVersion latestFirmwareVersion = kiiFirmwareDao.getLatestFirmware();
                        FirmwareVersionInfo localFirmwareVersion = AppConfig.getInstance().getLastestFirmwareVersion();
                        // The online entry must have a backing object, a version name and a
                        // version code. Otherwise the check still succeeds, with no download.
                        if (latestFirmwareVersion != null
                                && latestFirmwareVersion.getKiiObject() != null
                                && !StringHelper.isNullOrEmpty(latestFirmwareVersion.getVersionName())
                                && !StringHelper.isNullOrEmpty(latestFirmwareVersion.getVersionCode())) {
                            // The local file version for the online firmware is derived from its
                            // version name by FreebeeMETAHelper.convertToWatchVersion. Its file
                            // path is then used as the download target.
                            FirmwareVersionInfo firmwareVersionInfo = new FirmwareVersionInfo(false, latestFirmwareVersion.getVersionName(),
                                    FreebeeMETAHelper.convertToWatchVersion(latestFirmwareVersion.getVersionName()));
                            // true means the local file version is older than the online one, so a
                            // download is needed.
                            boolean isUpdated = FreebeeMETAHelper.isWatchFirmwareVersionOld(localFirmwareVersion.getFileVersion(), firmwareVersionInfo.getFileVersion());
                            Log.d(TAG,
                                    String.format("Local version:%s,Online Current version:%s,%s",
                                            localFirmwareVersion.getFilePath(), firmwareVersionInfo.getFilePath(), (isUpdated ? "need download" : "not need download")));
                            // A download is also forced when the app is not using its bundled
                            // firmware and the recorded local file is missing on disk (or none is
                            // recorded yet), even if the version numbers match.
                            if (!localFirmwareVersion.isUselocalVersion() && (localFirmwareVersion.getFilePath() == null ||
                                    !FileHelper.getFirmwareFile(MainApplicationBase.getContext(), localFirmwareVersion.getFilePath()).exists())) {
                                isUpdated = true;
                            }
                            // The firmware file is written to the path derived from the new
                            // version info.
                            if (isUpdated) {
                                KiiResult downloadResult = kiiFirmwareDao.downloadFirmware(latestFirmwareVersion,
                                        FileHelper.getFirmwareFile(MainApplicationBase.getContext(), firmwareVersionInfo.getFilePath()));
                                if (downloadResult.isSuccess()) {
                                    // Recorded only after a successful download. A failed download
                                    // leaves the old version in AppConfig, so the next check tries
                                    // again.
                                    AppConfig.getInstance().setCurrentFirmwareVersion(firmwareVersionInfo);
                                    kiiResult = KiiResult.processSuccess("check success,downloaded", null);
                                } else {
                                    // Every download failure is reported as Network, with the
                                    // DAO's message appended.
                                    kiiResult = KiiResult.processFail("download dfu firmware version fail" + downloadResult.getMessage(), KiiErrorType.Network);
                                }
                            } else {
                                kiiResult = KiiResult.processSuccess("check success," + "not need update", null);
                            }
                        } else {
                            kiiResult = KiiResult.processSuccess("check success,invalid online firmware version", null);
                        }
                    } catch (RefreshTokenFailedException refreshTokenException) {
                        LogUtil.error(refreshTokenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("check dfu firmware version error:" + refreshTokenException.getMessage(), KiiErrorType.Auth, refreshTokenException);
                    } catch (ForbiddenException forbiddenException) {
                        LogUtil.error(forbiddenException, "get swim leadership error.");
                        kiiResult = KiiResult.processFail("check dfu firmware version error:" + forbiddenException.getMessage(), KiiErrorType.Auth, forbiddenException);
                    } catch (IOException ioException) {
                        LogUtil.error(ioException, "check dfu firmware version error.");
                        kiiResult = KiiResult.processFail("check dfu firmware version", KiiErrorType.Network, ioException);
                    } catch (AppException appException) {
                        LogUtil.error(appException, "check dfu firmware version error.");
                        kiiResult = KiiResult.processFail("check dfu firmware version", KiiErrorType.Exception, appException);
                    } catch (Exception ex) {
                        LogUtil.error(ex, "check dfu firmware version error.");
                        kiiResult = KiiResult.processFail("check dfu firmware version", KiiErrorType.Exception, ex);
                    }
                    return kiiResult;
                }
            });
            asyncTask.execute("check dfu firmware version");
        } catch (Exception ex) {
            LogUtil.error(ex, "check dfu firmware version");
            // Unlike the other background methods, a failure to start the task is reported to the
            // handler here as well. That requires a non-null handler.
            handler.onResult(KiiResult.processFail(ex.getMessage(), KiiErrorType.Exception, ex));
        }
    }


    /**
     * Asks the cloud to email a password-reset message. A success result has null message and
     * data. Both callback errors and errors thrown while sending the request reach the handler as
     * Exception failures.
     */
    public void resetPassword(String email, final KiiTaskHandler taskHandler) {
        try {
            KiiUser.resetPassword(email, KiiUser.NotificationMethod.EMAIL,
                    new KiiCallback<Void>() {
                        @Override
                        public void onComplete(Void result, Exception e) {
                            KiiResult kiiResult;
                            if (e != null) {
                                kiiResult = KiiResult.processFail("reset password", KiiErrorType.Exception, e);
                                taskHandler.onResult(kiiResult);
                            } else {
                                kiiResult = KiiResult.processSuccess(null, null);
                                taskHandler.onResult(kiiResult);
                            }
                        }
                    });
        } catch (Exception ex) {
            LogUtil.error(ex, "reset password");
            taskHandler.onResult(KiiResult.processFail(ex.getMessage(), KiiErrorType.Exception, ex));
        }
    }

    /**
     * In the background, changes the password and then logs in again with the new one. The new
     * session's token is saved in the local account. Any thrown error becomes an Exception failure
     * carrying its message.
     */
    public void changePassword(final String password, final String oldPassword, final KiiTaskHandler taskHandler) {
        ProfileAsyncTask<Object> asyncTask = new ProfileAsyncTask<Object>(new ProfileAsyncTaskHandler<Object>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(KiiResult<Object> response) {
                if (taskHandler != null) {
                    taskHandler.onResult(response);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public KiiResult<Object> doRequest() {
                KiiResult kiiResult;
                try {
                    KiiUser kiiUser = refreshUser();
                    // refreshUser returns null when there is neither a current user nor a stored
                    // token, and that case becomes an Auth failure.
                    if (kiiUser == null) {
                        kiiResult = KiiResult.processFail("please login", KiiErrorType.Auth);
                    } else {
                        // The new password comes first and the old one second.
                        kiiUser.changePassword(password, oldPassword);
                        // relogin
                        KiiUser currentUser = KiiUser.logIn(Common.CurrentAccount.getEmail(), password);
                        Common.CurrentAccount.setAccessToken(currentUser.getAccessToken());
                        Common.AccountDB.update(Common.CurrentAccount);

                        kiiResult = KiiResult.processSuccess(null, null);
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex, "change password");
                    kiiResult = KiiResult.processFail(ex.getMessage(), KiiErrorType.Exception, ex);
                }
                return kiiResult;
            }
        });
        asyncTask.execute("change password");
    }

    /**
     * Returns true, and shows a toast and posts an EventBus message, only when the result carries
     * a WRONG_TOKEN error code or the AuthFacebook error type. A null result returns false. Toast
     * needs a thread with a Looper, so call this from the UI thread.
     */
    public static boolean sendRequestLoginMsg(Context context, KiiResult kiiResult) {
        boolean isShowMsg = false;
        if (kiiResult != null && ((kiiResult.getErrorResponse() != null && "WRONG_TOKEN".equals(kiiResult.getErrorResponse().getErrorCode()))
                || KiiErrorType.AuthFacebook.getValue().equals(kiiResult.getErrorCode()))) {
            isShowMsg = true;
            // Message.obtain takes a pooled Message. Subscribers read what and arg1 to decide how
            // to handle the login prompt.
            Message msg = Message.obtain();
            // login required message
            msg.what = -26;
            // arg1 is 1 for a Facebook login problem and 0 for a token problem. The same flag then
            // chooses which toast text is shown.
            if (KiiErrorType.AuthFacebook.getValue().equals(kiiResult.getErrorCode())) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            if (msg.arg1 == 1) {
                // A null context falls back to the application context from MainApplicationBase.
                Toast.makeText(context == null ? MainApplicationBase.getContext() : context, R.string.login_expire_facebook, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context == null ? MainApplicationBase.getContext() : context, R.string.login_expire, Toast.LENGTH_LONG).show();
            }
            // Posted to the default EventBus after the toast.
            EventBus.getDefault().post(msg);
        }
        return isShowMsg;
    }
}
