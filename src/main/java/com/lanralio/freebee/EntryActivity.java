/*
 * Acts as a splash screen that, after a delay, decides whether a saved account can be signed in
 * automatically or the login and sign-up buttons must be shown. onCreate binds the views and posts
 * a Runnable that reads the saved account id, loads the account into Common, and branches on
 * network state, a stored Facebook key and the current KiiUser. Each successful branch ends in
 * loginByStatus, which picks watch scanning or the main screen, and each failing branch ends in
 * showLoginViews. butsOnClick then opens the login or sign-up screen from the revealed buttons.
 */
package com.lanralio.freebee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.core.util.AppInfo;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dao.WalkData;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.belmetor.getTogether.utility.StringHelper;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class EntryActivity extends BaseActivity {
    private static final String TAG = EntryActivity.class.getName();

    @InjectView(R.id.img_logo) ImageView vImgLogo;
    @InjectView(R.id.text_slogan) TextView vTextSlogan;
    @InjectView(R.id.layout_entry_buttons) View vEntryButtons;
    @InjectView(R.id.img_logo_sign) ImageView vImgLogoSign;
    @InjectView(R.id.text_and) TextView vTextAnd;
    @InjectView(R.id.text_terms) TextView vTextTerms;
    @InjectView(R.id.text_policy) TextView vTextPolicy;
    @InjectView(R.id.layout_term_policy) View vTermPolicyText;
    @InjectView(R.id.text_learn_more) View vLearMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        ButterKnife.inject(this);

        // The Handler is made on the UI thread in onCreate, so the Runnable runs there after the
        // delay in entry_activity_duration and may touch the views directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences SP = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

                // The id defaults to -1 when it was never saved; any id of 0 or below is treated
                // as no saved account and goes to the else branch.
                long accountId = SP.getLong("currentAccountId", -1);
                if(accountId > 0) {
                    try {
                        // unique() yields null when no row has this id, and the null check below
                        // turns that into a logout.
                        Common.CurrentAccount =  Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(accountId)).unique();
                        AppInfo.refreshInstance();

                        // An account that is missing, or has a null or 0 height, is not signed in
                        // automatically: it is logged out and the buttons are shown.
                        if(Common.CurrentAccount != null && Common.CurrentAccount.getHeight() != null && Common.CurrentAccount.getHeight()!=0) {
                            // kii user trying auto login
                            final KiiUser user = KiiUser.getCurrentUser();
                            // Offline, the stored account is used as it is without any token
                            // check, and kiiUser is set even when it is null.
                            if(!App.isNetworkAvail()){
                                // offline: log in with the stored account
                                Common.login(Common.CurrentAccount);
                                Common.kiiUser = user;
                                loginByStatus();
                            }
                            else if(Common.CurrentAccount.getAccessToken() != null && Common.CurrentAccount.getId() != null) {
                                //facebook registered user, but facebook access token has been expired
                                if (!StringHelper.isNullOrEmpty(Common.CurrentAccount.getFacebookKey()) && (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()))
                                {
                                    // Only a present but expired token needs a Facebook logout;
                                    // either way the user must sign in again through the buttons.
                                    if(AccessToken.getCurrentAccessToken() !=null)
                                        LoginManager.getInstance().logOut();
                                    showLoginViews();
                                }
                                else if(user == null) {
                                    // No Kii session is active, so the token saved on the account
                                    // is used to sign in; the outcome arrives later in
                                    // onLoginCompleted.
                                    KiiUser.loginWithToken(new KiiUserCallBack() {
                                        @Override
                                        public void onLoginCompleted(int nextAction, KiiUser user, Exception e) {
                                            try {
                                                super.onLoginCompleted(nextAction, user, e);
                                                if (e != null) {
                                                    // On failure Common.logOut resets the shared login
                                                    // state before the buttons are shown.
                                                    Common.logOut(); //reset to logout
                                                    Log.e(TAG, "login with access token", e);
                                                    showLoginViews();
                                                } else {
                                                    //write to db
                                                    Common.CurrentAccount.setAccessToken(user.getAccessToken());
                                                    // The token returned by the Kii login replaces the
                                                    // stored one in the account row, so the next launch
                                                    // starts from it.
                                                    Common.AccountDB.update(Common.CurrentAccount);

                                                    Common.login(Common.CurrentAccount);
                                                    Common.kiiUser = user; //save kii user
                                                    loginByStatus();
                                                }
                                            }
                                            catch (Exception loginEx){
                                                // Errors thrown inside the callback are only logged
                                                // here.
                                                LogUtil.error(loginEx,"Login info error");
                                            }
                                        }
                                    }, Common.CurrentAccount.getAccessToken());
                                }
                                else{
                                    // A Kii session already exists, so no token login is made and
                                    // the existing user is kept.
                                    Common.login(Common.CurrentAccount);
                                    Common.kiiUser = user; //save kii user
                                    loginByStatus();
                                }
                            }
                            else
                                showLoginViews();
                        }
                        else {
                            Common.logOut();
                            showLoginViews();
                        }
                    } catch (Exception err) {
                        // Any failure while loading or branching on the account closes the splash
                        // screen, and return ends the Runnable.
                        LogUtil.error(err,"Login info error");
                        finish();
                        return;
                    }
                }
                else
                {
                    // With no saved account, a leftover Facebook session is logged out so the
                    // buttons start from a signed-out state.
                    if(AccessToken.getCurrentAccessToken() !=null)
                        LoginManager.getInstance().logOut();
                    showLoginViews();
                }

            }
        }, getResources().getInteger(R.integer.entry_activity_duration));

    };

    /**
     * Routes a signed-in account onward: with no bound watch UUID it opens
     * BluetoothScanningActivity, otherwise it opens MainActivity. A missing account or id shows
     * the buttons instead.
     */
    private void loginByStatus(){
        if(Common.CurrentAccount != null && Common.CurrentAccount.getId() != null){
            if(Common.getBindedWatchUuid() == null) {
                AppInfo.refreshInstance();
                Intent nextView = new Intent(EntryActivity.this, BluetoothScanningActivity.class);
                startActivity(nextView);
            }
            else{
                // fill in account properties that are still missing
                boolean needToUpdate = false;
                // Before the main screen, a missing product UUID and install time are filled from
                // the bound watch and the default, and the row is saved once, only if either
                // changed.
                if(Common.CurrentAccount.getProductUUid() == null) {
                    Common.CurrentAccount.setProductUUid(Common.getBindedWatchUuid());
                    needToUpdate = true;
                }

                if(Common.CurrentAccount.getInstallTime() == null) {
                    Common.CurrentAccount.setInstallTime(Common.getDefaultInstallTime());
                    needToUpdate = true;
                }

                if(needToUpdate) {
                    // save updated account
                    Common.AccountDB.update(Common.CurrentAccount);
                }

                AppInfo.refreshInstance();
                Intent nextView = new Intent(EntryActivity.this, MainActivity.class);
                startActivity(nextView);
            }
        }
        else{
            showLoginViews();
        }

    }

    /**
     * Hides the large logo and fades in the buttons, learn-more link, terms text, logo sign and
     * term-policy layout; the slogan and the and/policy texts keep their layout visibility.
     */
    private void showLoginViews(){
        final Animation animSlogan = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_login_alpha_appear);
        vImgLogo.setVisibility(View.INVISIBLE);
        vEntryButtons.startAnimation(animSlogan);
        vEntryButtons.setVisibility(View.VISIBLE);
        vLearMore.setVisibility(View.VISIBLE);
        vTextTerms.setVisibility(View.VISIBLE);
        vImgLogoSign.setVisibility(View.VISIBLE);
        vTermPolicyText.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts count × 24 random WalkData rows for account 0, one per hour step: burned 1–500,
     * duration 1–60 and steps 1–250, each computed as abs(nextLong) % n + 1.
     */
    private void generateFakeWalkData(int count) {
        Random rand = new Random();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        for(int day = 0; day < count; day ++) {
            for (int i = 0; i < 24; i ++) {
                WalkData data = new WalkData();
                data.setAccount(0L);
                data.setBurned((long)(Math.abs(rand.nextLong()) % 500 + 1));
                data.setDistance(Math.abs(rand.nextFloat() % 2.5f));
                data.setDuration((long)(Math.abs(rand.nextLong()) % 60 + 1));
                data.setSteps((long)(Math.abs(rand.nextLong()) % 250 + 1));
                // roll changes only the given field and wraps without carrying, so hour 23 rolls
                // to 0 on the same date and day-of-month wraps within the same month; after 24
                // rolls the hour is back where it began.
                cal.roll(Calendar.HOUR_OF_DAY, 1);
                data.setTime(cal.getTime());
                Common.WalkDataDB.insert(data);
            }

            cal.roll(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Shared by both entry buttons; any other id falls through the switch and does nothing.
     */
    @OnClick({ R.id.but_sign_up, R.id.but_login})
    public void butsOnClick(View button){
        switch (button.getId())
        {
            case R.id.but_login:
                Intent loginView = new Intent(EntryActivity.this, LoginActivity.class);
                startActivity(loginView);
                break;
            case R.id.but_sign_up:
                Intent signUpView = new Intent(EntryActivity.this, SignUpActivity.class);
                startActivity(signUpView);
                break;
        }
    }
}
