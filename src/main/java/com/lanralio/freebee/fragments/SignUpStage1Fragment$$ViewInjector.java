/*
 * Binds the views of SignUpStage1Fragment's layout to its fields and wires its two click handlers.
 * inject looks up each id through the Finder in a fixed order, casting wherever the field type is
 * narrower than View. reset nulls every field that inject assigned, so the fragment holds no view
 * references after teardown.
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

public class SignUpStage1Fragment$$ViewInjector<T extends com.lanralio.freebee.fragments.SignUpStage1Fragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id looked
    // up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.edit_email, "field 'vEditEmail'");
    target.vEditEmail = (EditText) finder.castView(view, R.id.edit_email, "field 'vEditEmail'");
    view = finder.findRequiredView(source, R.id.text_email_tip_panel, "field 'vEmailTipPanel'");
    target.vEmailTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_icon, "field 'vEmailTipIcon'");
    target.vEmailTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    target.vEmailTipText = (TextView) finder.castView(view, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    view = finder.findRequiredView(source, R.id.text_password_tip_panel, "field 'vPasswordTipPanel'");
    target.vPasswordTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_icon, "field 'vPasswordTipIcon'");
    target.vPasswordTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    target.vPasswordTipText = (TextView) finder.castView(view, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'vEditPassword'");
    target.vEditPassword = (EditText) finder.castView(view, R.id.edit_password, "field 'vEditPassword'");
    // This view serves both the vViewPassword field and the viewPassword click handler, so the
    // description names both uses and a missing-view error points at either one.
    view = finder.findRequiredView(source, R.id.but_view_pwd, "field 'vViewPassword' and method 'viewPassword'");
    target.vViewPassword = (ImageView) finder.castView(view, R.id.but_view_pwd, "field 'vViewPassword'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap toggles password
    // visibility only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.viewPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.but_sign_up_by_facebook, "field 'btnFacebook'");
    target.btnFacebook = (LoginButton) finder.castView(view, R.id.but_sign_up_by_facebook, "field 'btnFacebook'");
    // but_next gets no field; only its click listener is set, and that listener passes the clicked
    // view on to nextButOnClick.
    view = finder.findRequiredView(source, R.id.but_next, "method 'nextButOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.nextButOnClick(p0);
        }
      });
  }

  /**
   * Clears exactly the ten fields that inject assigned; the click listeners stay attached to the
   * views themselves.
   */
  @Override public void reset(T target) {
    target.vEditEmail = null;
    target.vEmailTipPanel = null;
    target.vEmailTipIcon = null;
    target.vEmailTipText = null;
    target.vPasswordTipPanel = null;
    target.vPasswordTipIcon = null;
    target.vPasswordTipText = null;
    target.vEditPassword = null;
    target.vViewPassword = null;
    target.btnFacebook = null;
  }
}
