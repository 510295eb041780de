/*
 * This screen collects an email address and asks ProfileManager to send a password-reset message
 * for it. The address is checked when the field's focus changes and again when next is pressed,
 * and a blank or badly formed address shows an error tip and stops there. With network available
 * and a valid address, a modal progress dialog covers the asynchronous resetPassword call. Its
 * callback either shows a notice whose OK pops this fragment off the back stack, or shows a retry
 * tip. The host activity must implement OnFragmentInteractionListener, which onAttach enforces by
 * casting.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.R;
import com.lanralio.freebee.fragments.base.BaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.belmetor.getTogether.android.ui.EmailHelper;
import com.belmetor.getTogether.android.ui.UIHelper;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswordFragment extends BaseFragment{
    private static final String TAG = "ResetPasswordFragment";

    public static ResetPasswordFragment newInstance(){
        return new ResetPasswordFragment();
    }

    /**
     * Assigned in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mActivityCallback;

    /**
     * Has no methods; a host only has to declare it, and one that doesn't makes onAttach throw.
     */
    public static interface OnFragmentInteractionListener{
    }

    /**
     * These four fields are filled by ButterKnife.inject in onCreateView, and the email tip panel,
     * icon and text are shared by every validation path below.
     */
    @InjectView(R.id.edit_email) EditText mEditEmail;
    @InjectView(R.id.text_email_tip_panel) View vEmailTipPanel;
    @InjectView(R.id.text_email_tip_icon) View vEmailTipIcon;
    @InjectView(R.id.text_email_tip_erorr) TextView vEmailTipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);
        // Injection has to run before initLayout, because initLayout dereferences mEditEmail.
        ButterKnife.inject(this, rootView);
        initLayout();
        return rootView;
    }

    private void initLayout(){
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This fires both when focus is gained and when it is lost. A blank field returns
                // at once, so the required-field tip comes only from pressing next.
                final String email = ((EditText) v).getText().toString();
                if(StringUtils.isBlank(email)){
                    return;
                }
                if(StringUtils.isBlank(email)){
                    showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText,
                            R.string.this_field_is_required);
                }else if(!EmailHelper.validateEmail(email)){
                    showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText,
                            R.string.usersetup_unvalidemail);
                }else{
                    showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);
                }
            }
        });
    }
    
    @OnClick(R.id.but_back)
    public void backButOnClick(){
        getFragmentManager().popBackStack();
    }
    
    @OnClick(R.id.but_next)
    public void butLoginOnClick(View v){
        // Closes the soft keyboard only when some view in the activity has focus, since its window
        // token is needed.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if(focusedView != null){
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Network is checked before the email, so an offline user sees the network prompt even if
        // the address is invalid.
        if(!App.isNetworkAvail()){
            App.requireNetwork(getActivity());
            return;
        }

        final String email = mEditEmail.getText().toString();
        // Blank is tested before format, so an empty field shows the required message rather than
        // the invalid-email one.
        if(StringUtils.isBlank(email)){
            showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText,
                    R.string.this_field_is_required);
            return;
        }
        if(!EmailHelper.validateEmail(email)){
            showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText,
                    R.string.usersetup_unvalidemail);
            return;
        }
        // Clears any earlier tip before the request starts.
        showErrorTipForValidate(false, vEmailTipPanel, vEmailTipText, null);

        // The final true makes the dialog indeterminate. It stays up until the callback dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.notice), getString(R.string.save_data), true);
        ProfileManager profileManager = new ProfileManager();
        profileManager.resetPassword(email, new KiiTaskHandler() {
            @Override
            public void onResult(KiiResult response) {
                // The dialog is dismissed first, on both success and failure.
                progressDialog.dismiss();
                if(response.isSuccess()){
                    UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.reset_email_notice),
                            getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK on the success notice returns to the previous screen.
                            ResetPasswordFragment.this.getFragmentManager().popBackStack();
                        }
                    });
                }else{
                    // On failure the retry tip appears under the email field, and the response
                    // goes to sendRequestLoginMsg for further handling.
                    showErrorTipForValidate(true, vEmailTipPanel, vEmailTipText,
                            R.string.try_again);
                    ProfileManager.sendRequestLoginMsg(getActivity(), response);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When isError is true, the panel is made visible and tipResource is unboxed for getString, so
     * it must not be null then. When false, the panel turns INVISIBLE (keeping its layout space),
     * the text is emptied and tipResource is ignored.
     */
    @Override
    public void showErrorTipForValidate(boolean isError, View containView, TextView errorView,
                                        Integer tipResource) {
        if (isError) {
            containView.setVisibility(View.VISIBLE);
            errorView.setText(getString(tipResource));
        } else {
            containView.setVisibility(View.INVISIBLE);
            errorView.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here, with a message naming the
        // activity.
        try {
            mActivityCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCallback = null;
    }
}
