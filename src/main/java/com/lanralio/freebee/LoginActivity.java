/*
 * Hosts the login flow in one fragment container: LoginFragment is placed first, and when it asks
 * for a password reset, ResetPasswordFragment is pushed over it.
 */
package com.lanralio.freebee;

import android.app.FragmentTransaction;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.fragments.LoginFragment;
import com.lanralio.freebee.fragments.ResetPasswordFragment;
import com.belmetor.getTogether.android.ui.UIHelper;

public class LoginActivity extends BaseActivity implements LoginFragment.OnFragmentInteractionListener, ResetPasswordFragment.OnFragmentInteractionListener {
    private static final String TAG = "LoginActivity";

    private static final int TOTAL_STAGE = 2;
    private int nowStage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_login_in);
            ButterKnife.inject(this);

            // This runs only on a fresh start; after recreation the fragment manager restores the
            // existing fragment, and replacing it again would discard its restored state.
            if (savedInstanceState == null) {
                LoginFragment stage1Fragment = LoginFragment.newInstance();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.layout_fragment_holder, stage1Fragment);
                ft.commit();
            }
        }
        catch(Exception err)
        {
            // A failure while building the screen is logged and shown as a retry notice; the
            // activity stays open.
            LogUtil.error(err);
            UIHelper.showAlert(this, getString(R.string.notice),
                    getString(R.string.try_again),
                    getString(R.string.ok), null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showResetPasswordView() {
        ResetPasswordFragment stage2Fragment = ResetPasswordFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The reset view is added over the login fragment and put on the back stack, so Back
        // removes it and returns to login.
        ft.add(R.id.layout_fragment_holder, stage2Fragment);
        ft.addToBackStack("stage2");
        ft.commit();
    }
}
