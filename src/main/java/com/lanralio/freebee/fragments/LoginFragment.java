/*
 * Runs the email/password login screen and a Facebook login path; both end in setLoginByAccount.
 * The login button checks the network, validates both fields with inline tip panels, and looks up
 * local Account rows by email. It then calls ProfileManager.getUserInfo and either inserts a new
 * row, refreshes the existing row, or hands the server account to SignUpActivity. The Facebook
 * LoginButton reports through callbackManager into connectKIIForFacebook, which logs in through
 * the Kii social connector and matches or creates a local account the same way. Common.AccountDB
 * and Common.CurrentAccount are shared with the rest of the app, and onActivityResult depends on
 * initFacebook having run in onCreateView.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.BluetoothScanningActivity;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.EntryActivity;
import com.lanralio.freebee.MainActivity;
import com.lanralio.freebee.R;
import com.lanralio.freebee.SignUpActivity;
import com.lanralio.freebee.core.util.AppInfo;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.fragments.base.BaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserPhoto;
import com.lanralio.freebee.user.KiiErrorType;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileAsyncTask;
import com.lanralio.freebee.user.ProfileAsyncTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.PhotoHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belmetor.getTogether.android.ui.EmailHelper;
import com.belmetor.getTogether.android.ui.UIHelper;
import com.belmetor.getTogether.utility.JsonHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiSocialCallBack;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.social.KiiSocialConnect;
import com.brivelor.cloud.storage.social.connector.KiiSocialNetworkConnector;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "LoginFragment";

    @InjectView(R.id.edit_email)
    EditText mEditEmail;

    @InjectView(R.id.edit_password)
    EditText mEditPassword;

    /**
     * The visibility of this panel doubles as the email error flag: butLoginOnClick reads it to
     * decide whether the login request may proceed.
     */
    @InjectView(R.id.text_email_tip_panel)
    View vEmailTipPanel;

    @InjectView(R.id.text_email_tip_icon)
    View vEmailTipIcon;

    @InjectView(R.id.text_email_tip_erorr)
    TextView vEmailTipText;

    @InjectView(R.id.text_password_tip_panel)
    View vPasswordTipPanel;

    @InjectView(R.id.text_password_tip_icon)
    View vPasswordTipIcon;

    @InjectView(R.id.text_password_tip_erorr)
    TextView vPasswordTipText;

    @InjectView(R.id.but_view_pwd)
    ImageView vViewPassword;

    /**
     * Starts false, so the password begins masked; viewPassword flips it on each tap.
     */
    private boolean isViewPassword;

    @InjectView(R.id.but_sign_up_by_facebook)
    LoginButton btnFacebook;

    /**
     * Created in initFacebook; onActivityResult dereferences it unconditionally.
     */
    private CallbackManager callbackManager;

    /**
     * Holds the host activity only between onAttach and onDetach; showResetPassword dereferences
     * it.
     */
    private OnFragmentInteractionListener mActivityCallback;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Injection must come before initLayout, which installs listeners on the injected fields
        // and sets up the Facebook button.
        ButterKnife.inject(this, rootView);
        initLayout();
        return rootView;
    }

    private void initLayout() {
        //------email
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                String email = editText.getText().toString();
                if (!StringUtils.isBlank(email)) {
                    if (StringUtils.isBlank(email)) {
                        showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.this_field_is_required);
                    } else if (!EmailHelper.validateEmail(email)) {
                        showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_unvalidemail);
                    } else {
                        showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                    }
                }
            }
        });
        //---------password
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                String password = editText.getText().toString();
                if (!StringUtils.isBlank(password)) {
                    if (StringUtils.isBlank(password)) {
                        showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
                    } else if (password.length() < 5) {
                        showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
                    } else {
                        showErrorTipForValidate(false, vPasswordTipPanel, vPasswordTipText, null);
                    }
                }
            }
        });

        //---------facebook----------
        initFacebook();
    }

    /**
     * Opens EntryActivity on top of the current activity.
     */
    @OnClick(R.id.but_back)
    public void backButOnClick() {
        Intent intent = new Intent(getActivity(), EntryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.but_next)
    public void butLoginOnClick(View view) {
        // Hides the soft keyboard before any tip or progress dialog appears. The null check is
        // needed because getCurrentFocus returns null when no view holds focus, and getWindowToken
        // would then throw.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Without a network connection no validation runs; App.requireNetwork handles the notice.
        if (!App.isNetworkAvail()) {
            App.requireNetwork(getActivity());
        } else {
            String email = mEditEmail.getText().toString();
            String password = mEditPassword.getText().toString();
            // Email and password are checked independently, so both tips can show at once and each
            // valid field clears its own stale tip.
            if (StringUtils.isBlank(email)) {
                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.this_field_is_required);
            } else if (!EmailHelper.validateEmail(email)) {
                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_unvalidemail);
            } else {
                showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
            }
            if (StringUtils.isBlank(password)) {
                showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
            } else if (password.length() < 5) {
                showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
            } else {
                showErrorTipForValidate(false, vPasswordTipPanel, vPasswordTipText, null);
                // Reached only when the password is valid. The email result is read back from the
                // panel just set above, so an invalid email stops here without touching the
                // database or server.
                if (vEmailTipPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Matches local rows by exact email. The number of rows picks the branch: more
                // than one is an error, zero fetches from the server, and one refreshes that row.
                final List<Account> list = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email)).list();

                // Two or more local rows for one email are reported as a duplicate, and no server
                // call is made.
                if (list.size() > 1) {
                    showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.login_email_duplicate);
                    return;
                }
                //save user info from server then local
                if (list.size() == 0) {//new
                    // The dialog is not cancelable (last argument true) and is dismissed first
                    // thing in the callback, whatever the outcome.
                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.notice), getString(R.string.save_data), true);
                    new ProfileManager().getUserInfo(email, password, new KiiTaskHandler() {
                        @Override
                        public void onResult(KiiResult response) {
                            progressDialog.dismiss();
                            if (response.isSuccess()) {
                                final Account kiiAcount = (Account) response.getData();
                                // A non-null birthday is treated as a completed profile and logged
                                // straight in. Otherwise the server account goes to SignUpActivity
                                // as JSON under "account_intent" to finish setup.
                                if (kiiAcount.getBirthday() != null) {
                                    // The install time is set before insert so the stored row
                                    // carries it.
                                    kiiAcount.setInstallTime(Common.getDefaultInstallTime());
                                    final long newId = Common.AccountDB.insert(kiiAcount);
                                    // Reads the inserted row back by the id insert returned;
                                    // get(0) assumes that row is found.
                                    Account account0 = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(newId)).list().get(0);
                                    setLoginByAccount(account0);
                                } else {
                                    final Intent intent = new Intent(getActivity(), SignUpActivity.class);
                                    intent.putExtra("account_intent", JsonHelper.toJSON(kiiAcount));
                                    startActivity(intent);
                                }
                            } else {
                                // Any failed server result shows the login_authority tip under the
                                // email field, not the password field.
                                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.login_authority);
                            }
                        }
                    });
                } else {
                    // Exactly one local row exists here. Only its access token and Facebook key
                    // are replaced from the server copy, and all other local fields are kept.
                    final ProgressDialog progressDialog2 = ProgressDialog.show(getActivity(), getString(R.string.notice), getString(R.string.save_data), true);
                    new ProfileManager().getUserInfo(email, password, new KiiTaskHandler() {
                        @Override
                        public void onResult(KiiResult response) {
                            progressDialog2.dismiss();
                            if (response.isSuccess()) {
                                showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                                final Account kiiAcount = (Account) response.getData();
                                Account account = list.get(0);
                                account.setAccessToken(kiiAcount.getAccessToken());
                                account.setFacebookKey(kiiAcount.getFacebookKey());
                                Common.AccountDB.update(account);
                                Common.CurrentAccount = account;
                                setLoginByAccount(account);
                            } else {
                                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.login_authority);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Persists the account id under "currentAccountId" in preferences named by the app_name
     * string, then makes the account current and routes onward. apply writes asynchronously, so
     * the activity starts without waiting for the disk.
     */
    private void setLoginByAccount(Account account) {
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        settings.edit()
                .putLong("currentAccountId", account.getId())
                .apply();
        Common.CurrentAccount = account;
        if (Common.CurrentAccount.getInstallTime() == null) {
            // Fills a missing install time on the in-memory current account only; this method does
            // not write it back to AccountDB.
            Common.CurrentAccount.setInstallTime(Common.getDefaultInstallTime());
        }
        // Called after CurrentAccount and its install time are set, so the refresh sees the new
        // account.
        AppInfo.refreshInstance();
        // The profile photo is loaded only while a Facebook access token is present.
        if (AccessToken.getCurrentAccessToken() != null) {
            loadProfilePhoto(account);
        }
        // An account with no product UUID is sent to BluetoothScanningActivity; an account that
        // has one goes to MainActivity.
        if (Common.CurrentAccount.getProductUUid() == null) {
            final Intent intent = new Intent(getActivity(), BluetoothScanningActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }


    private void loadProfilePhoto(final Account account) {
        final String photoName = account.getEmail() + "_profile.png";
        final File userPhoto = new File(PhotoHelper.getFullPath(photoName));
        if (!userPhoto.exists()) {
            // All the work happens in doRequest and onResult ignores the response. result stays
            // null on success and when no photo is found, and is set only when an exception is
            // caught.
            ProfileAsyncTask<Object> profileAsyncTask = new ProfileAsyncTask<>(new ProfileAsyncTaskHandler<Object>() {

                @Override
                public void onStart() {
                    LogUtil.info("load user photo");
                }

                @Override
                public void onResult(final KiiResult<Object> response) {

                }

                @Override
                public void onFinish() {
                    LogUtil.info("load user photo finish");
                }

                @Override
                public KiiResult<Object> doRequest() {
                    KiiResult<Object> result = null;
                    final ProfileManager profileManager = new ProfileManager();
                    try {
                        List<UserPhoto> kiiPhotos = profileManager.downloadUserPhoto(new String[]{account.getEmail()});
                        // A null or empty list downloads nothing and leaves the account unchanged;
                        // only the first photo is used.
                        if (kiiPhotos != null && kiiPhotos.size() > 0) {
                            LogUtil.info("download photo:" + account.getEmail());
                            kiiPhotos.get(0).getKiiObject().downloadBody(userPhoto);
                            account.setUserPhotoPath(photoName);
                            // The account row and CurrentAccount are updated only after
                            // downloadBody has written the file.
                            Common.AccountDB.update(account);
                            Common.CurrentAccount = account;
                            LogUtil.info("download photo:" + account.getEmail() + " finish");
                        }
                    } catch (NotFoundException ex) {
                        Log.e("Profile", "download photo:" + account.getEmail() + " fail", ex);
                        // NotFoundException is caught before the general Exception so it maps to
                        // KiiErrorType.Notfound instead of Exception.
                        result = KiiResult.processFail(account.getEmail(), KiiErrorType.Notfound);
                    } catch (Exception ex) {
                        Log.e("Profile", "download photo:" + account.getEmail() + " fail", ex);
                        result = KiiResult.processFail(account.getEmail(), KiiErrorType.Exception);
                    }
                    return result;
                }
            });
            profileAsyncTask.execute("upload user photo");
        } else if (account.getUserPhotoPath() == null) {
            account.setUserPhotoPath(photoName);
            Common.AccountDB.update(account);
            Common.CurrentAccount = account;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // request code of the Kii social connector authorization
        if (requestCode == 32667) {
            Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR)
                    .respondAuthOnActivityResult(requestCode, resultCode, data);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initFacebook() {
        // The manager must exist before registerCallback and before any activity result arrives.
        callbackManager = CallbackManager.Factory.create();
        // Email is requested because connectKIIForFacebook rejects logins whose Kii user has no
        // email.
        btnFacebook.setReadPermissions("email", "public_profile", "user_friends");
        // Ties the Facebook login to this fragment, so its result arrives in this fragment's
        // onActivityResult and reaches callbackManager.
        btnFacebook.setFragment(this);
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook login success,user id:" + loginResult.getAccessToken().getUserId()
                        + ",expiry:" + loginResult.getAccessToken().getExpires());
                // Passes true so that a later Kii failure also logs out of Facebook, undoing this
                // successful login.
                connectKIIForFacebook(true);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "facebook loign exception", exception);
                // Cancel exceptions show nothing. A message containing "CONNECTION_FAILURE" gets
                // the network alert, and any other error gets the failure text followed by the
                // exception's localized message.
                if (!(exception instanceof FacebookOperationCanceledException)) {
                    if (exception.getMessage() != null && exception.getMessage().contains("CONNECTION_FAILURE")) {
                        UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.network_fail), getString(R.string.ok), null);
                    } else {
                        UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.sign_up_by_facebook_fail) + exception.getLocalizedMessage(), getString(R.string.ok), null);
                    }
                }
            }
        });
    }

    /**
     * loginFacebookSuccess says whether a Facebook session was opened for this attempt; only then
     * do the failure paths log out of Facebook. signByFacebook passes false.
     */
    private void connectKIIForFacebook(final boolean loginFacebookSuccess) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.notice), getString(R.string.connecting), true);
        try {
            progressDialog.show();
            final KiiSocialConnect socialConnect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
            final Bundle options = new Bundle();
            options.putParcelable("provider", KiiSocialNetworkConnector.Provider.FACEBOOK);
            // The token is added only when a current Facebook session exists; otherwise the
            // options carry just the provider.
            if (AccessToken.getCurrentAccessToken() != null) {
                options.putString("accessToken", AccessToken.getCurrentAccessToken().getToken());
            }
            socialConnect.logIn(getActivity(), options, new KiiSocialCallBack() {
                @Override
                public void onLoginCompleted(KiiSocialConnect.SocialNetwork socialNetwork,
                                             KiiUser user, Exception exception) {
                    // On a Kii login error the dialog is closed and an alert is shown, and the
                    // Facebook session is dropped only when this attempt opened it.
                    if (exception != null) {
                        LogUtil.error(exception, "Login with facebook");
                        progressDialog.dismiss();
                        UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.login_by_facebook_fail), getString(R.string.ok), null);
                        if (loginFacebookSuccess) {
                            LoginManager.getInstance().logOut();
                        }
                    } else {
                        LogUtil.info("sucess login by facebook");
                        final KiiSocialConnect socialConnect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
                        final Bundle b = socialConnect.getAccessTokenBundle();
                        b.getString("oauth_token");
                        // provider_user_id becomes the account's Facebook key, and kii_new_user
                        // decides below whether the Kii user's stored profile can be used.
                        final String userId = b.getString("provider_user_id");
                        final boolean newUser = b.getBoolean("kii_new_user");
                        final KiiUser connectUser = KiiUser.getCurrentUser();
                        Common.kiiUser = connectUser;
                        final String email = connectUser.getEmail();
                        // Without an email no local account can be matched, so the login is
                        // abandoned. When flagged, both the Facebook session and the app's Common
                        // login state are cleared.
                        if (StringHelper.isNullOrEmpty(email)) {
                            LogUtil.debug("login with facebook by not email setting");
                            progressDialog.dismiss();
                            UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.login_by_facebook_fail_without_email), getString(R.string.ok), null);
                            if (loginFacebookSuccess) {
                                LoginManager.getInstance().logOut();
                                Common.logOut();
                            }
                        } else {
                            final List<Account> list = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email)).list();
                            // Only the first matching row is checked, and it counts as complete
                            // only with a height above 0. For example, a null height or a height
                            // of 0 falls through to the Kii-profile branch.
                            if (list.size() > 0 && list.get(0).getHeight() != null && list.get(0).getHeight() > 0) {
                                progressDialog.dismiss();
                                //check is local account
                                final Account account = list.get(0);
                                // The existing local row keeps its data; only the Kii access token
                                // and Facebook key are refreshed before login.
                                account.setAccessToken(connectUser.getAccessToken());
                                account.setFacebookKey(userId);
                                Common.AccountDB.update(account);
                                setLoginByAccount(account);
                            } else {
                                // An existing Kii user whose stored height is above 0 gets a fresh
                                // local row built from the Kii profile, read back by its new id
                                // like the password path. New users, and users without a positive
                                // height, go through sign-up.
                                if (!newUser && connectUser.has("height") && user.getInt("height") > 0) {
                                    final Account account = new ProfileManager().getAccountByKiiUser(user, user.getEmail());
                                    account.setFacebookKey(userId);
                                    final long newId = Common.AccountDB.insert(account);
                                    Account account0 = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(newId)).list().get(0);
                                    progressDialog.dismiss();
                                    setLoginByAccount(account0);
                                } else {
                                    // The progress dialog stays up until the user taps OK; the
                                    // handler dismisses it, then opens SignUpActivity with the account
                                    // as JSON.
                                    UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.sign_up_facebook_first), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent(getActivity(), SignUpActivity.class);
                                            KiiUser kiiConnectUser = KiiUser.getCurrentUser();
                                            final Account account = new ProfileManager().getAccountByKiiUser(kiiConnectUser, kiiConnectUser.getEmail());
                                            progressDialog.dismiss();
                                            intent.putExtra("account_intent", JsonHelper.toJSON(account));
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while starting the Kii login are only logged and the dialog
            // dismissed; no alert is shown.
            LogUtil.error(ex, "login by facebook");
            progressDialog.dismiss();
        }
    }

    public void signByFacebook() {
        // Checks the network before connecting, and passes false so that a failed Kii login leaves
        // any Facebook session in place.
        if (!App.isNetworkAvail()) {
            App.requireNetwork(getActivity());
        } else {
            connectKIIForFacebook(false);
        }
    }

    /**
     * Toggles between the visible-password and masked-password variations, both combined with
     * TYPE_CLASS_TEXT, and swaps the eye icon to match isViewPassword.
     */
    @OnClick(R.id.but_view_pwd)
    public void viewPassword() {
        isViewPassword = !isViewPassword;
        if (isViewPassword) {
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye_s);
            mEditPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye);
            mEditPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }
    }


    @OnClick(R.id.but_forgot_password)
    public void showResetPassword() {
        // Delegates to the host activity, so this works only while the fragment is attached.
        mActivityCallback.showResetPasswordView();
    }

    /**
     * Showing requires a non-null tipResource, because getString takes an int and unboxing null
     * throws NullPointerException. Hiding uses INVISIBLE, so the panel keeps its layout space and
     * the fields below do not shift, and it clears the text.
     */
    @Override
    public void showErrorTipForValidate(final boolean show, final View containView, final TextView errorView, final Integer tipResource) {
        if (show) {
            containView.setVisibility(View.VISIBLE);
            errorView.setText(getString(tipResource));
        } else {
            containView.setVisibility(View.INVISIBLE);
            errorView.setText("");
        }
    }

    /**
     * The host activity must implement this to show the reset-password view; onAttach enforces
     * that.
     */
    public interface OnFragmentInteractionListener {
        public void showResetPasswordView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException naming the activity, not later on a tap.
        try {
            mActivityCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not keep it alive;
        // showResetPassword must not be called after this.
        mActivityCallback = null;
    }
}
