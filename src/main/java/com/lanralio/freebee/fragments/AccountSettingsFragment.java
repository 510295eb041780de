/*
 * Lets the user rename the signed-in account. onCreateView loads the Account row whose email
 * matches Common.CurrentAccount and shows its name and email. Pressing the button copies the
 * edited name into that same entity, hides the keyboard, writes the row through Common.AccountDB,
 * posts a Message on the default EventBus and confirms with a dialog.
 */
package com.lanralio.freebee.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

@Deprecated
public class AccountSettingsFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = AccountSettingsFragment.class.getName();
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    @InjectView(R.id.edit_name) EditText mEditName;
    @InjectView(R.id.text_email_content) EditText mEditEmail;
    @InjectView(R.id.but_moving) Button mButMoving;
    /**
     * Loaded in onCreateView, changed in place by the click handler and then handed to update; the
     * handler therefore depends on onCreateView having run first.
     */
    private Account mNewAccount;

    public AccountSettingsFragment()
    {
        // Required empty public constructor
        mInfo.put(-1, R.string.account_settings);
    }

    public static AccountSettingsFragment newInstance()
    {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        ButterKnife.inject(this, rootView);

        // The row is found by matching email rather than by key; unique expects at most one row
        // with that email.
        mNewAccount = Common.AccountDB.queryBuilder()
                .where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();

        mEditName.setText(mNewAccount.getName());
        mEditEmail.setText(mNewAccount.getEmail());

        mButMoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is copied back, so edits made in the email field are not saved.
                mNewAccount.setName(mEditName.getText().toString());

                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Writes the whole entity back to its existing row, identified by the entity's
                // key.
                Common.AccountDB.update(mNewAccount);

                // Message.obtain reuses a pooled Message. Subscribers on the default bus tell this
                // event apart by what = -36.
                Message msg = Message.obtain();
                msg.what = -36;
                EventBus.getDefault().post(msg);

                // The null listener means the confirm button only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.notice)
                        .setMessage(R.string.update_complete)
                        .setPositiveButton(R.string.confirm, null).show();
            }
        });

        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        return mInfo;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
