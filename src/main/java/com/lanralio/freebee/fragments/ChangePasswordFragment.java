/*
 * Runs the change-password screen. It has three password fields (old, new, confirm), and each
 * field has an error-tip panel and an eye button that toggles between plain and masked text.
 * onCreateView inflates the layout, binds the views, and adds focus listeners that show a length
 * tip early. The submit handler hides the keyboard, requires network, validates all three fields
 * while showing or clearing each tip, and only when none fails calls ProfileManager.changePassword
 * behind a progress dialog. On success an alert pops the back stack; on failure the new-password
 * tip shows a retry message and the response goes to ProfileManager.sendRequestLoginMsg.
 */
package com.lanralio.freebee.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.R;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.belmetor.getTogether.android.ui.UIHelper;

import org.apache.commons.lang3.StringUtils;

public class ChangePasswordFragment  extends BleSyncBaseFragment implements IFragmentInfoProvider {

    private static final String TAG = ChangePasswordFragment.class.getName();

    @InjectView(R.id.but_moving)
    Button mButMoving;
    @InjectView(R.id.edit_password_old)
    EditText mEditPasswordOld;
    @InjectView(R.id.text_password_tip_panel_old)
    View vPasswordTipPanelOld;
    @InjectView(R.id.text_password_tip_icon_old)
    View vPasswordTipIconOld;
    @InjectView(R.id.text_password_tip_erorr_old)
    TextView vPasswordTipTextOld;
    @InjectView(R.id.but_view_pwd_old)
    ImageView vViewPasswordOld;

    /**
     * Whether the old-password field currently shows plain text. It starts false and is flipped
     * only by viewPasswordOld, which sets the icon and input type from the new value.
     */
    private boolean isViewPasswordOld;

    @InjectView(R.id.edit_password)
    EditText mEditPassword;
    @InjectView(R.id.text_password_tip_panel)
    View vPasswordTipPanel;
    @InjectView(R.id.text_password_tip_icon)
    View vPasswordTipIcon;
    @InjectView(R.id.text_password_tip_erorr)
    TextView vPasswordTipText;
    @InjectView(R.id.but_view_pwd)
    ImageView vViewPassword;

    private boolean isViewPassword;

    @InjectView(R.id.edit_password_confirm)
    EditText mEditPasswordConfirm;
    @InjectView(R.id.text_password_tip_panel_confirm)
    View vPasswordTipPanelConfirm;
    @InjectView(R.id.text_password_tip_icon_confirm)
    View vPasswordTipIconConfirm;
    @InjectView(R.id.text_password_tip_erorr_confirm)
    TextView vPasswordTipTextConfirm;
    @InjectView(R.id.but_view_pwd_confirm)
    ImageView vViewPasswordConfirm;

    private boolean isViewPasswordConfirm;


    /**
     * A public no-argument constructor is what Android uses to recreate fragments. It puts the
     * change_password string under key -1 in the inherited mInfo map.
     */
    public ChangePasswordFragment(){
        mInfo.put(-1, R.string.change_password);
    }

    public static ChangePasswordFragment newInstance() {
            return new ChangePasswordFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Binding must come before the listeners below, because the annotated fields are null
        // until inject runs.
        ButterKnife.inject(this, rootView);

        // hasFocus is not read, so this runs both when the field gains focus and when it loses it.
        // Only non-blank text shorter than five characters shows a tip; for example, "abcd"
        // (length 4) shows usersetup_password_length. Blank text leaves the tip untouched.
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = ((EditText)v).getText().toString();
                if (!StringUtils.isBlank(password)){
                    if (StringUtils.isBlank(password)){
                        showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
                    }else if (password.length() < 5){
                        showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
                    }
                }
            }
        });

        // Applies the same length check as the new-password field, but to the confirm field and
        // its own tip panel.
        mEditPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = ((EditText)v).getText().toString();
                if (!StringUtils.isBlank(password)){
                    if (StringUtils.isBlank(password)){
                        showErrorTipForValidate(true, vPasswordTipPanelConfirm, vPasswordTipTextConfirm, R.string.this_field_is_required);
                    }else if (password.length() < 5){
                        showErrorTipForValidate(true, vPasswordTipPanelConfirm, vPasswordTipTextConfirm, R.string.usersetup_password_length);
                    }
                }
            }
        });

        // Applies the same length check to the old-password field and its tip panel.
        mEditPasswordOld.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = ((EditText)v).getText().toString();
                if (!StringUtils.isBlank(password)){
                    if (StringUtils.isBlank(password)){
                        showErrorTipForValidate(true, vPasswordTipPanelOld, vPasswordTipTextOld, R.string.this_field_is_required);
                    }else if (password.length() < 5){
                        showErrorTipForValidate(true, vPasswordTipPanelOld, vPasswordTipTextOld, R.string.usersetup_password_length);
                    }
                }
            }
        });

        return rootView;
    }

    @OnClick(R.id.but_view_pwd)
    public void viewPassword(){
        // Flips the flag first and then applies it. On the first tap, false becomes true, which
        // shows btn_pwd_eye_s and sets the visible-password input type; a second tap restores the
        // masked type and the plain eye icon.
        isViewPassword = !isViewPassword;
        if (isViewPassword){
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye_s);
            mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            vViewPassword.setImageResource(R.drawable.btn_pwd_eye);
            mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick(R.id.but_view_pwd_confirm)
    public void viewPasswordConfirm(){
        // Same toggle as viewPassword, but for the confirm field with its own flag and icon.
        isViewPasswordConfirm = !isViewPasswordConfirm;
        if (isViewPasswordConfirm){
            vViewPasswordConfirm.setImageResource(R.drawable.btn_pwd_eye_s);
            mEditPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            vViewPasswordConfirm.setImageResource(R.drawable.btn_pwd_eye);
            mEditPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick(R.id.but_view_pwd_old)
    public void viewPasswordOld(){
        // Same toggle as viewPassword, but for the old-password field with its own flag and icon.
        isViewPasswordOld = !isViewPasswordOld;
        if (isViewPasswordOld){
            vViewPasswordOld.setImageResource(R.drawable.btn_pwd_eye_s);
            mEditPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            vViewPasswordOld.setImageResource(R.drawable.btn_pwd_eye);
            mEditPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick(R.id.but_moving)
    public void butChangePasswordOnClick(View v) {

        // getCurrentFocus can return null when no view has focus, so the keyboard is hidden only
        // when one does.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Without network, it asks for it and returns before reading any field, so no tip changes.
        if (!App.isNetworkAvail()) {
            App.requireNetwork(getActivity());
            return;
        }

        String password = mEditPassword.getText().toString();
        String oldPassword = mEditPasswordOld.getText().toString();
        String passwordConfirm = mEditPasswordConfirm.getText().toString();

        // All three checks run even after one fails, so one tap refreshes every field's tip;
        // hasError only gathers the outcome.
        boolean hasError = false;
        if (StringUtils.isBlank(oldPassword)){
            showErrorTipForValidate(true, vPasswordTipPanelOld, vPasswordTipTextOld, R.string.this_field_is_required);
            hasError = true;
        }else if (oldPassword.length() < 5){
            showErrorTipForValidate(true, vPasswordTipPanelOld, vPasswordTipTextOld, R.string.usersetup_password_length);
            hasError = true;
        }else {
            showErrorTipForValidate(false, vPasswordTipPanelOld, vPasswordTipTextOld, null);
        }

        // Checks run in order: blank, then shorter than five, then equal to the old password. For
        // example, old "abcde" with new "abcde" passes the first two checks and shows
        // same_password.
        if (StringUtils.isBlank(password)){
            showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.this_field_is_required);
            hasError = true;
        }else if (password.length() < 5){
            showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.usersetup_password_length);
            hasError = true;
        }else if (password.equals(oldPassword)){
            showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.same_password);
            hasError = true;
        }else {
            showErrorTipForValidate(false, vPasswordTipPanel, vPasswordTipText, null);
        }
        // This is an exact, case-sensitive comparison. An empty new password and an empty confirm
        // pass here, but the blank check above has already set hasError.
        if (!password.equals(passwordConfirm)){
            showErrorTipForValidate(true, vPasswordTipPanelConfirm, vPasswordTipTextConfirm, R.string.reset_dis_match);
            hasError = true;
        }else {
            showErrorTipForValidate(false, vPasswordTipPanelConfirm, vPasswordTipTextConfirm, null);
        }

        if (!hasError) {

            // The final true makes the dialog indeterminate. It stays up until the callback
            // dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.notice),
                    getString(R.string.save_data), true);
            ProfileManager pm = new ProfileManager();
            // The new password is passed first and the old one second. Only the new field's text
            // is sent; the confirm text was used just for matching.
            pm.changePassword(password, oldPassword, new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    // The dialog is dismissed before branching, so it closes on both success and
                    // failure.
                    progressDialog.dismiss();
                    if (response.isSuccess()) {
                        UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.opt_success),
                                getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK on the success alert pops this fragment off
                                        // the back stack.
                                        getFragmentManager().popBackStack();
                                    }
                                });
                    } else {
                        //提示错误
                        showErrorTipForValidate(true, vPasswordTipPanel, vPasswordTipText, R.string.try_again);
                        // The failed response and the activity are handed to
                        // ProfileManager.sendRequestLoginMsg after the retry tip is shown.
                        ProfileManager.sendRequestLoginMsg(getActivity(), response);
                    }
                }
            });
        }
    }

}
