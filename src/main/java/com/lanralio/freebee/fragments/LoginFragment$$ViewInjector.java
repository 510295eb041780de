/*
 * Binds the login layout's views to LoginFragment's package-visible fields and wires four click
 * handlers to its methods through ButterKnife's Finder. inject resolves each view by id from the
 * source and either stores it directly or casts it into the target's field. reset nulls the same
 * ten fields afterwards. Views that only carry a click handler get no field, so reset has nothing
 * to clear for them.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;
import com.facebook.login.widget.LoginButton;

public class LoginFragment$$ViewInjector<T extends LoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is not in the
    // source, so every view looked up here must exist in the layout; castView converts the found
    // View to the field's declared type.
    view = finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.edit_email, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.text_email_tip_panel, "field 'vEmailTipPanel'");
    // The panel and icon fields are declared as plain View, so the found view is stored without a
    // cast.
    target.vEmailTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_icon, "field 'vEmailTipIcon'");
    target.vEmailTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    target.vEmailTipText = finder.castView(view, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    view = finder.findRequiredView(source, R.id.text_password_tip_panel, "field 'vPasswordTipPanel'");
    target.vPasswordTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_icon, "field 'vPasswordTipIcon'");
    target.vPasswordTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    target.vPasswordTipText = finder.castView(view, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    view = finder.findRequiredView(source, R.id.but_view_pwd, "field 'vViewPassword' and method 'viewPassword'");
    target.vViewPassword = finder.castView(view, R.id.but_view_pwd, "field 'vViewPassword'");
    // The eye button is both a field and a click target. DebouncingOnClickListener ignores repeat
    // clicks that arrive in quick succession, so a fast double tap toggles the password visibility
    // once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.viewPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.but_sign_up_by_facebook, "field 'btnFacebook'");
    target.btnFacebook = finder.castView(view, R.id.but_sign_up_by_facebook, "field 'btnFacebook'");
    // The back, next and forgot-password buttons are looked up only to attach listeners. Only the
    // next button passes the clicked view on, to butLoginOnClick.
    view = finder.findRequiredView(source, R.id.but_back, "method 'backButOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.backButOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.but_next, "method 'butLoginOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.butLoginOnClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.but_forgot_password, "method 'showResetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showResetPassword();
      }
    });
  }

  /**
   * Clears only the injected fields; the click listeners installed by inject stay on their views.
   */
  @Override public void reset(T target) {
    target.mEditEmail = null;
    target.mEditPassword = null;
    target.vEmailTipPanel = null;
    target.vEmailTipIcon = null;
    target.vEmailTipText = null;
    target.vPasswordTipPanel = null;
    target.vPasswordTipIcon = null;
    target.vPasswordTipText = null;
    target.vViewPassword = null;
    target.btnFacebook = null;
  }
}
