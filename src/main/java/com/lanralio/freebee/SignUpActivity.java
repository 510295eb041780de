/*
 * Runs a two-stage sign-up. Stage one yields an Account, either from SignUpStage1Fragment or from
 * JSON under "account_intent", which skips that stage. onStageOneFinish keeps it in myAccount and
 * shows stage two, so it must run before onStageTwoFinish. That method copies stage two's profile
 * fields onto myAccount, inserts or updates it locally, makes the stored row the current account
 * and sends the profile to the cloud. Cloud success opens watch scanning, and failure removes a
 * just-inserted row. nowStage and byLoginAccount decide where the back button leads.
 */
package com.lanralio.freebee;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.core.util.AppInfo;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.fragments.SignUpStage1Fragment;
import com.lanralio.freebee.fragments.SignUpStage2Fragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.belmetor.getTogether.android.ui.UIHelper;
import com.belmetor.getTogether.utility.JsonHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.social.KiiSocialConnect;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUpActivity extends BaseActivity implements SignUpStage1Fragment.OnFragmentInteractionListener, SignUpStage2Fragment.OnFragmentInteractionListener {
    private static final int TOTAL_STAGE = 2;
    private static final String TAG = SignUpActivity.class.getName();
    @InjectView(R.id.but_back) ImageView vButBack;
    @InjectView(R.id.text_sign_up_title) TextView textViewTitle;
    /**
     * Id of the saved account row; stays -1 until onStageTwoFinish writes the account, then is
     * also stored under "currentAccountId".
     */
    private long mNewAccountId = -1;
    /**
     * 0 while stage one is shown, 1 once the stage-two fragment has been added; backButOnClick
     * reads it.
     */
    private int nowStage = 0;
    /**
     * True when the account arrived through the intent, so stage one was never shown and back
     * always leaves the screen.
     */
    private boolean byLoginAccount = false;
    /**
     * Account from stage one; onStageTwoFinish updates this same object, and getNewAccount returns
     * it, null until onStageOneFinish runs.
     */
    private Account myAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen is logged and shown as a try-again alert instead
        // of ending the activity.
        try {
            setContentView(R.layout.activity_sign_up);
            ButterKnife.inject(this);

            logFacebookKey();

            // With an account in the intent, no stage-one fragment is created; the parsed Account
            // goes straight to onStageOneFinish, which shows stage two.
            if(getIntent() != null && getIntent().getStringExtra("account_intent") != null) {
                byLoginAccount = true;
                Account infinishAccount = (Account) JsonHelper.fromJSON(
                        getIntent().getStringExtra("account_intent"),
                        Account.class);
                onStageOneFinish(infinishAccount);
            }
            else {
                //初始化並啟動fragment_sign_up
                SignUpStage1Fragment stage1Fragment = SignUpStage1Fragment.newInstance();
                vButBack.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace without addToBackStack makes stage one the base of the holder, so a
                // later popBackStack returns to it rather than removing it.
                transaction.replace(R.id.layout_fragment_holder, stage1Fragment);
                transaction.commit();
            }
        }
        catch (Exception ex) {
            LogUtil.error(ex);
            UIHelper.showAlert(this, getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    //fb codde
    private void logFacebookKey() {
    // Logs a Base64 SHA digest of every certificate the app is signed with, under the tag
    // "KeyHash:"; a missing package or digest algorithm is ignored so onCreate carries on.
    try {
        PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
                getApplicationContext().getPackageName(),
                PackageManager.GET_SIGNATURES);
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
        }
    } catch (PackageManager.NameNotFoundException e) {

    } catch (NoSuchAlgorithmException e) {

     }
   }

    /**
     * Button Action
     */
    @OnClick(R.id.but_back)
    public void backButOnClick(){
        // With no stage-one screen to return to (intent account, or stage one already showing)
        // back opens EntryActivity; this activity is not finished.
        if(byLoginAccount || nowStage == 0) {
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
        }
        else if(nowStage == 1){
            nowStage = 0;
            // Pops the "stage1" transaction from onStageOneFinish, removing the added stage-two
            // fragment so stage one shows again.
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with this request code go to the Kii social connector to finish its
        // sign-in; other results are ignored here.
        if (requestCode == 32667) {
            Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR)
                    .respondAuthOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fragment callback
     */

    @Override
    public void onStageOneFinish(Account account) {
        try {
        myAccount = account;

        //初始化並啟動fragment_sign_up_stage_two
        SignUpStage2Fragment stage2Fragment = SignUpStage2Fragment.newInstance();
        nowStage = 1;
        vButBack.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // add plus addToBackStack keeps stage one underneath stage two, which is what lets
        // backButOnClick pop back to it.
        transaction.add(R.id.layout_fragment_holder, stage2Fragment);
        transaction.addToBackStack("stage1");
        transaction.commit();
        }
        catch (Exception ex) {
            LogUtil.error(ex);
            UIHelper.showAlert(this, getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    @Override
    public void onStageTwoFinish(Account account) {
        // Without network only App.requireNetwork is called; nothing is saved locally or in the
        // cloud.
        if(!App.isNetworkAvail()) {
            App.requireNetwork(this);
        }
        else {
            // The dialog is dismissed in the finally block on every path through the try,
            // including exceptions it does not catch.
            final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.notice), getString(R.string.save_data), true);
            try {
                //update value
                myAccount.setName(account.getName());
                myAccount.setBirthday(account.getBirthday());
                myAccount.setLengthUnit(account.getLengthUnit());
                myAccount.setWeightUnit(account.getWeightUnit());
                myAccount.setIsMale(account.getIsMale());
                myAccount.setIsRightHandedness(account.getIsRightHandedness());
                myAccount.setHeight(account.getHeight());
                myAccount.setWeight(account.getWeight());
                myAccount.setUserPhotoPath(account.getUserPhotoPath());
                myAccount.setCountry(account.getCountry());

                // A non-null access token on the stage-two account selects the addByFacebook
                // branch.
                boolean addByFacebook = (account.getAccessToken() != null);
                if(addByFacebook) {
                    account.setPassword(account.getEmail() + "&facebook");
                }
                else {
                    // the e-mail sign-up's new cloud user; its token signs in at the next start
                    myAccount.setAccessToken(Common.kiiUser.getAccessToken());
                }

                // Accounts without an install time get Common's default before they are stored.
                if(myAccount.getInstallTime() == null)
                        myAccount.setInstallTime(Common.getDefaultInstallTime());

                //存入DB
                final boolean isNewAccount = (myAccount.getId() == null);
                if(isNewAccount) {
                    //new account
                    long newId = Common.AccountDB.insert(myAccount);
                  mNewAccountId = newId;
                }
                else {
                    mNewAccountId = myAccount.getId();
                    Common.AccountDB.update(myAccount);
                }

                //update current account id
                Account account0 = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(mNewAccountId)).list().get(0);
                Common.CurrentAccount = account0;

                //reflush AppInfo instance
                AppInfo.refreshInstance();

                SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                // apply writes the preference asynchronously.
                settings.edit().putLong("currentAccountId", mNewAccountId).apply();

                //存入kii
                final ProfileManager profileManager = new ProfileManager();
                // The cloud result arrives through this handler; isNewAccount is captured so the
                // failure path knows whether this call inserted a row.
                profileManager.UpdateUserProfile(Common.CurrentAccount, new KiiTaskHandler() {
                    @Override
                    public void onResult(KiiResult response) {
                        try {
                            // Success uploads the photo and moves to watch scanning. Failure
                            // deletes a newly inserted local row so the DB does not keep an account the server
                            // rejected.
                            if (response.isSuccess()) {
                                    profileManager.uploadUserPhoto(Common.CurrentAccount);
                                    Intent intent = new Intent(SignUpActivity.this, BluetoothScanningActivity.class);
                                    startActivity(intent);
                            } else { // kii 註冊資料SERVER端 error
                                // rollback
                                if (isNewAccount) {
                                    // Only rows inserted by this call are deleted; an updated
                                    // existing account keeps its new values in the local table.
                                    Common.AccountDB.deleteByKey(myAccount.getId());
                                }
                                UIHelper.showAlert(SignUpActivity.this, getString(R.string.notice), getString(R.string.network_fail), getString(R.string.ok), null);
                            }
                        } catch (Exception e) {
                            // kii 註冊資料kii端失敗
                            LogUtil.error(e, "KII error");
                            UIHelper.showAlert(SignUpActivity.this, getString(R.string.notice), getString(R.string.network_fail), getString(R.string.ok), null);
                        }
                    }
                });
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogUtil.error(ex, "New created account login failed");
                UIHelper.showAlert(this, getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
            }
            finally {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public Account getNewAccount() {
        return myAccount;
    }

    @Override
    public void onBackPressed() {
        // System back always goes to EntryActivity, even on stage two, unlike the on-screen back
        // button; the fragment back stack is not popped.
        Intent intent = new Intent(this, EntryActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToNextStepByCurrentAccountInfo(){
        try {
            // No bound watch sends the user to scanning; otherwise missing product id and install
            // time are filled on CurrentAccount before MainActivity opens.
            if(Common.getBindedWatchUuid() == null) {
                Intent intent = new Intent(this, BluetoothScanningActivity.class);
                startActivity(intent);
            }
            else {
                // Set when either field was filled, so the table is written at most once, and not
                // at all when nothing changed.
                boolean updateDAta = false;
                if(Common.CurrentAccount.getProductUUid() == null) {
                    Common.CurrentAccount.setProductUUid(Common.getBindedWatchUuid());
                    updateDAta = true;
                }
                if(Common.CurrentAccount.getInstallTime() == null) {
                    Common.CurrentAccount.setInstallTime(Common.getDefaultInstallTime());
                    updateDAta = true;
                }

                if(updateDAta) {
                    Common.AccountDB.update(Common.CurrentAccount);
                }

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
        catch (Exception ex) {
            // Failures are logged and shown as a try-again alert.
            LogUtil.error(ex);
            UIHelper.showAlert(this, getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }
}
