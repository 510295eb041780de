/*
 * Runs the first sign-up step, where the user either types an email and password or signs in
 * through Facebook, and hands the resulting Account to the host activity. onCreateView inflates
 * the layout, binds the views and calls initLayout, which installs focus-loss validators and sets
 * up the Facebook login button. The next button repeats that validation, checks the local
 * AccountDB for the email and creates a Kii user through ProfileManager before reporting to the
 * host. A Facebook login goes through connectKIIForFacebook, which either resumes a stored local
 * account or builds a new one. mActivityCallback is set in onAttach and cleared in onDetach.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.fragments.base.BaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belmetor.getTogether.android.ui.EmailHelper;
import com.belmetor.getTogether.android.ui.UIHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiSocialCallBack;
import com.brivelor.cloud.storage.social.KiiSocialConnect;
import com.brivelor.cloud.storage.social.connector.KiiSocialNetworkConnector;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * create the kii social connect fragment to develop facebook login.
 */
public class SignUpStage1Fragment extends BaseFragment {
    /**
     * Log tag for the Facebook callbacks; the other paths log through LogUtil instead.
     */
    private static final String TAG = SignUpStage1Fragment.class.getSimpleName();

    /**
     * Takes no arguments; all state is built later in onAttach and onCreateView.
     */
    public static SignUpStage1Fragment newInstance() {
        SignUpStage1Fragment fragment = new SignUpStage1Fragment();
        return fragment;
    }

    public SignUpStage1Fragment() {
        // Required empty public constructor
    }

    /**
     * The host activity, cast in onAttach; it is null after onDetach until the next attach.
     */
    private OnFragmentInteractionListener mActivityCallback;
    /**
     * Current password visibility, flipped by viewPassword; it starts false, so the first tap
     * shows the password.
     */
    private boolean isViewPassword;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Contract the host activity must implement, otherwise onAttach throws. onStageOneFinish
     * receives a freshly built Account. goToNextStepByCurrentAccountInfo is called only after
     * Common.CurrentAccount has been set to a matching stored account.
     */
    public interface OnFragmentInteractionListener {
        public void onStageOneFinish(Account account);

        public void goToNextStepByCurrentAccountInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_sign_up_stage1, container, false);
        // Must run before initLayout, because initLayout dereferences the injected fields.
        ButterKnife.inject(this, fragmentView);
        initLayout();
        return fragmentView;
    }

    /**
     * Email input and its tip widgets; the panel and text are passed to showErrorTipForValidate
     * together with a message id, or with null to clear the tip.
     */
    @InjectView(R.id.edit_email)
    EditText vEditEmail;
    @InjectView(R.id.text_email_tip_panel)
    View vEmailTipPanel;
    @InjectView(R.id.text_email_tip_icon)
    View vEmailTipIcon;
    @InjectView(R.id.text_email_tip_erorr)
    TextView vEmailTipText;

    /**
     * Password tip widgets, used the same way as the email ones.
     */
    @InjectView(R.id.text_password_tip_panel)
    View vPasswordTipPanel;
    @InjectView(R.id.text_password_tip_icon)
    View vPasswordTipIcon;
    @InjectView(R.id.text_password_tip_erorr)
    TextView vPasswordTipText;
    @InjectView(R.id.edit_password)
    EditText vEditPassword;

    /**
     * Eye icon whose image viewPassword swaps to show the current visibility state.
     */
    @InjectView(R.id.but_view_pwd)
    ImageView vViewPassword;

    /**
     * Validates each field as it loses focus, so errors appear before next is tapped. The rules
     * mirror nextButOnClick, except that a blank field shows no tip here. initFacebook also runs
     * from here, so the login button is ready once the view exists.
     */
    private void initLayout() {
        vEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on focus loss; blank input is skipped, so moving past an empty field
                // flags nothing.
                if (!hasFocus) {
                    String email = ((EditText) v).getText().toString();
                    if (!StringUtils.isBlank(email)) {
                        if (StringUtils.isBlank(email)) {
                            showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.this_field_is_required);
                        } else if (!EmailHelper.validateEmail(email)) {
                            showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_unvalidemail);
                        } else {
                            // Checks duplicates against the local AccountDB only; a server-side
                            // duplicate is caught later from the Kii result in nextButOnClick.
                            List<Account> accountList = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email)).list();
                            if (accountList.size() > 0) {
                                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_existedemail);
                            } else {
                                showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                            }
                        }
                    }
                }
            }
        });
        vEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String pwd = ((EditText) v).getText().toString();
                    if (!StringUtils.isBlank(pwd)) {
                        if (StringUtils.isBlank(pwd)) {
                            showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
                        } else if (pwd.length() < 5) {
                            showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
                        } else {
                            showErrorTipForValidate(false, vPasswordTipPanel, vPasswordTipText, null);
                        }
                    }
                }
            }
        });
        initFacebook();
    }

    @InjectView(R.id.but_sign_up_by_facebook)
    LoginButton btnFacebook;

    /**
     * Created in initFacebook and fed by onActivityResult; the login button delivers its result
     * through it.
     */
    private CallbackManager facebookCallbackManager;
    private AccessTokenTracker facebookAccessTokenTracker;

    private void initFacebook() {
        // The manager has to exist before registerCallback and before any activity result arrives.
        facebookCallbackManager = CallbackManager.Factory.create();
        // Asks for email among the permissions; connectKIIForFacebook later rejects a Kii user
        // that carries no email.
        btnFacebook.setReadPermissions("email", "public_profile", "user_friends");

        // Tying the button to this fragment sends the login activity's result back to this
        // fragment's onActivityResult.
        btnFacebook.setFragment(this);
        btnFacebook.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook login success,user id:" + loginResult.getAccessToken().getUserId()
                + ",expiry:" + loginResult.getAccessToken().getExpires());
                // Hands over to Kii, which reads the token from AccessToken.getCurrentAccessToken
                // rather than from loginResult.
                connectKIIForFacebook(true);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook login cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "facebook loign exception", e);
                // A cancellation that arrives as an exception stays silent, like onCancel. Other
                // errors get an alert: a network message when the text contains
                // CONNECTION_FAILURE, otherwise the failure text with the localized message
                // appended.
                if (!(e instanceof FacebookOperationCanceledException)) {
                    if(e.getMessage()!=null&&e.getMessage().contains("CONNECTION_FAILURE")) {
                        UIHelper.showAlert(getActivity(),getString(R.string.notice),getString(R.string.network_fail),getString(R.string.ok),null);
                    }else{
                        UIHelper.showAlert(getActivity(),getString(R.string.notice),getString(R.string.sign_up_by_facebook_fail)+e.getLocalizedMessage(),getString(R.string.ok),null);
                    }
                }
            }
        });
    }

    /**
     * Batches three Graph requests on the current token: profile, friends and /me/picture. Each
     * callback only logs the response or its error, and the batch callback does nothing.
     */
    private void facebookBatchRequest() {
        GraphRequestBatch batch=new GraphRequestBatch(GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                if(graphResponse.getError()!=null){
                    Log.e(TAG,graphResponse.getError().toString());
                }else {
                    Log.i(TAG,"my profile:"+jsonObject.toString());
                }
            }
        }),GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                if(graphResponse.getError()!=null){
                    Log.e(TAG,graphResponse.getError().toString());
                }else {
                    if(jsonArray!=null) {
                        Log.i(TAG, "friends:" + jsonArray.toString());
                    }else{
                        Log.i(TAG,"empty friends");
                    }
                }
            }
        }),new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/picture",null,HttpMethod.GET,new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if(graphResponse.getError()!=null){
                    Log.e(TAG,graphResponse.getError().toString());
                }else {
                    if(graphResponse.getJSONObject()!=null) {
                        Log.i(TAG, "user photo:" + graphResponse.getJSONObject().toString());
                    }else{
                        Log.i(TAG,"empty photo");
                    }
                }
            }
        }));
        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {

            }
        });
        // Returns at once; the callbacks above run when the responses arrive.
        batch.executeAsync();
    }

    /**
     * Validates both fields in a single pass so every error shows after one tap, then creates the
     * Kii user behind a progress dialog. Email is checked for blank, then format, then local
     * duplicates; password is checked for blank, then length under 5.
     */
    @OnClick(R.id.but_next)
    public void nextButOnClick(View button) {
        try {
            // Without a network it only prompts for one and returns, so no validation or tip
            // changes happen.
            if (!App.isNetworkAvail()) {
                App.requireNetwork(getActivity());
                return;
            }
            String email = vEditEmail.getText().toString();
            String pwd = vEditPassword.getText().toString();
            // Stays false only when both fields pass; the password checks run even if the email
            // has already failed.
            boolean hasError = false;
            if (StringUtils.isBlank(email)) {
                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.this_field_is_required);
                hasError = true;
            } else if (!EmailHelper.validateEmail(email)) {
                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_unvalidemail);
                hasError = true;
            } else {
                List<Account> accountList = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email)).list();
                if (accountList.size() > 0) {
                    showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_existedemail);
                    hasError = true;
                } else {
                    showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                }
            }
            if (StringUtils.isBlank(pwd)) {
                showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
                hasError = true;
            } else if (pwd.length() < 5) {
                showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
                hasError = true;
            } else {
                showErrorTipForValidate(false, vPasswordTipPanel, vPasswordTipText, null);
            }
            if (hasError) {
                return;
            }
            // Indeterminate and blocking; onResult dismisses it before examining the response.
            final ProgressDialog progressDialog = ProgressDialog.show(this.getActivity(), getString(R.string.notice), getString(R.string.sign_up_process), true);
            ProfileManager profileManager = new ProfileManager();
            // createKiiUser reports through onResult; on success the typed email and password are
            // forwarded through goToAccountDetail.
            profileManager.createKiiUser(email, pwd, new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    progressDialog.dismiss();
                    try {
                        if (response.isSuccess()) {
                            showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                            goToAccountDetail(email, pwd);
                        } else {
                            // USER_ALREADY_EXISTS means the server already holds the email even
                            // though the local DB did not, so the same duplicate tip is shown. Any
                            // other failure shows try_again under the email field.
                            if (response.getErrorResponse() != null && response.getErrorResponse().getErrorCode().equals("USER_ALREADY_EXISTS")) {
                                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.usersetup_existedemail);
                            } else {
                                showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText, R.string.try_again);
                            }
                        }
                    } catch (Exception ex) {
                        // Exceptions inside the callback are reported here, because the outer try
                        // has already returned by the time the result arrives.
                        LogUtil.error(ex);
                        UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.error(ex);
            UIHelper.showAlert(this.getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    private void goToAccountDetail(String email, String pwd) {
        // Starts from the table default and sets the email and password as typed, then passes the
        // Account to the host.
        Account account = Common.AccountTableDefault.newInstance();
        account.setEmail(email);
        account.setPassword(pwd);
        mActivityCallback.onStageOneFinish(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager; this is how the login button's
        // registered callback gets invoked.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same network guard as nextButOnClick, then connects to Kii with whatever Facebook token is
     * current. It passes false, so a Kii failure leaves the Facebook session in place.
     */
    public void facebookButOnClick(View button) {
        try {
            if (!App.isNetworkAvail()) {
                App.requireNetwork(getActivity());
                return;
            }
            connectKIIForFacebook(false);
        } catch (Exception ex) {
            LogUtil.error(ex);
            UIHelper.showAlert(SignUpStage1Fragment.this.getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    /**
     * loginFacebookSuccess is true when called right after a Facebook login. In that case a Kii
     * failure logs out of Facebook, and a missing email also runs Common.logOut. The dialog is
     * dismissed in every completed branch and when an exception is thrown.
     */
    private void connectKIIForFacebook(final boolean loginFacebookSuccess) {
        final ProgressDialog progressDialog = ProgressDialog.show(this.getActivity(), getString(R.string.notice), getString(R.string.connecting), true);
        try {
            progressDialog.show();
            KiiSocialConnect connect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);

            // set option for KiiSocialConnect

            Activity activity = SignUpStage1Fragment.this.getActivity();
            Bundle options = new Bundle();

            // Tells Kii's social connector that the provider is Facebook and, when a session
            // exists, passes its token string; with no current token, the accessToken key is left
            // out.
            options.putParcelable("provider", KiiSocialNetworkConnector.Provider.FACEBOOK);
            if (AccessToken.getCurrentAccessToken() != null) {
                options.putString("accessToken", AccessToken.getCurrentAccessToken().getToken());
            }

            // login by calling logIn method
            connect.logIn(activity, options, new KiiSocialCallBack() {

                @Override
                public void onLoginCompleted(KiiSocialConnect.SocialNetwork network,
                                             KiiUser user, Exception exception) {
                    if (exception != null) {
                        LogUtil.error(exception, "Sign up with facebook");
                        UIHelper.showAlert(SignUpStage1Fragment.this.getActivity(), getString(R.string.notice), getString(R.string.sign_up_by_facebook_fail), getString(R.string.ok), null);
                        if (loginFacebookSuccess) {
                            LoginManager.getInstance().logOut();
                        }
                        progressDialog.dismiss();
                    } else {
                        LogUtil.info("success login by facebook");
                        //user sign up successfully
                        //but you may want to check whether which option was used to login with using KiiSocialConnect#getAccessTokenBundle()
                        KiiSocialConnect connect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
                        Bundle bundle = connect.getAccessTokenBundle();
                        // oauth_token becomes the new account's access token and provider_user_id
                        // its Facebook key; the local names account and email are used that way
                        // below.
                        String account = bundle.getString("oauth_token");
                        String email = bundle.getString("provider_user_id");
                        bundle.getBoolean("kii_new_user");
                        // The signed-in user is reread from KiiUser.getCurrentUser, replacing the
                        // callback argument, and published in Common.kiiUser.
                        user = KiiUser.getCurrentUser();
                        Common.kiiUser = user;
                        String email_of_social_network = user.getEmail();
                        // Without an email the Kii user cannot be matched against AccountDB, so
                        // the flow stops with an alert.
                        if (StringHelper.isNullOrEmpty(email_of_social_network)) {
                            LogUtil.debug("login with facebook by not email setting");
                            progressDialog.dismiss();
                            UIHelper.showAlert(SignUpStage1Fragment.this.getActivity(), getString(R.string.notice), getString(R.string.login_by_facebook_fail_without_email), getString(R.string.ok), null);
                            if (loginFacebookSuccess) {
                                LoginManager.getInstance().logOut();
                                Common.logOut();
                            }
                        } else {
                            // Matches on the Kii user's email, not on the provider id, so an
                            // account first created with email and password is reused here.
                            List<Account> accounts = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email_of_social_network)).list();
                            if (accounts.size() > 0) {
                                //user already login before
                                Common.CurrentAccount = accounts.get(0);
                                // The first match becomes the current account and receives the
                                // Facebook provider id as its key.
                                Common.CurrentAccount.setFacebookKey(email);
                                progressDialog.dismiss();
                                if (mActivityCallback != null) {
                                    mActivityCallback.goToNextStepByCurrentAccountInfo();
                                }
                            }else {
                                // A new account takes its name from the Kii display name and keeps
                                // a null password, because Facebook supplies the credentials.
                                Account newAccount = Common.AccountTableDefault.newInstance();
                                newAccount.setFacebookKey(email);
                                newAccount.setName(user.getDisplayname());
                                newAccount.setAccessToken(account);
                                newAccount.setEmail(email_of_social_network);
                                newAccount.setPassword(null);
                                progressDialog.dismiss();
                                if (mActivityCallback != null) {
                                    mActivityCallback.onStageOneFinish(newAccount);
                                }
                            }
                        }
                    }
                }

            });

        } catch (Exception ex) {
            // Covers only exceptions thrown while the login is being started; the user sees no
            // alert on this path.
            LogUtil.error(ex, "login by facebook");
            progressDialog.dismiss();
        }
    }


    /**
     * Visible mode combines TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. Hidden mode
     * combines TYPE_CLASS_TEXT with the password variation.
     */
    @OnClick(R.id.but_view_pwd)
    public void viewPassword() {
        // setInputType replaces the whole type, so TYPE_CLASS_TEXT is repeated in both branches
        // alongside the variation.
        isViewPassword = !isViewPassword;
        if (isViewPassword) {
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye_s);
            vEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye);
            vEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; the rethrown
            // exception names that activity.
            mActivityCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks do not reach the old activity; connectKIIForFacebook checks
        // for null before using it.
        mActivityCallback = null;
    }
}
