/*
 * Connects the change-password screen's views to the fragment's fields and sends clicks on four of
 * them to its handler methods. inject finds each required view by id in source through finder,
 * casts it when the field is narrower than View, and installs a click listener where a method is
 * bound. reset clears the same sixteen fields, so the fragment stops holding views once they are
 * gone. The description strings go into ButterKnife's error when a required id is absent from the
 * layout.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class ChangePasswordFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.ChangePasswordFragment> implements ButterKnife.Injector<T> {
  /**
   * The single local view is reused for every lookup, and views are taken group by group: submit
   * button, then old, new and confirm password. A missing id makes findRequiredView fail before
   * any later field is set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click method, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.but_moving, "field 'mButMoving' and method 'butChangePasswordOnClick'");
    target.mButMoving = finder.castView(view, R.id.but_moving, "field 'mButMoving'");
    // The listener goes on the same view that was just stored in mButMoving. ButterKnife's
    // debouncing listener ignores rapid repeat clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view is passed through because butChangePasswordOnClick takes a View
          // parameter, while the three eye handlers take none.
          target.butChangePasswordOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_password_old, "field 'mEditPasswordOld'");
    target.mEditPasswordOld = finder.castView(view, R.id.edit_password_old, "field 'mEditPasswordOld'");
    view = finder.findRequiredView(source, R.id.text_password_tip_panel_old, "field 'vPasswordTipPanelOld'");
    // The panel and icon fields are declared as plain View, so the found view is stored without
    // castView.
    target.vPasswordTipPanelOld = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_icon_old, "field 'vPasswordTipIconOld'");
    target.vPasswordTipIconOld = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_erorr_old, "field 'vPasswordTipTextOld'");
    target.vPasswordTipTextOld = finder.castView(view, R.id.text_password_tip_erorr_old, "field 'vPasswordTipTextOld'");
    view = finder.findRequiredView(source, R.id.but_view_pwd_old, "field 'vViewPasswordOld' and method 'viewPasswordOld'");
    target.vViewPasswordOld = finder.castView(view, R.id.but_view_pwd_old, "field 'vViewPasswordOld'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // This toggles visibility of the old-password field only; each eye button drives its own
          // field.
          target.viewPasswordOld();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.text_password_tip_panel, "field 'vPasswordTipPanel'");
    target.vPasswordTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_icon, "field 'vPasswordTipIcon'");
    target.vPasswordTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    target.vPasswordTipText = finder.castView(view, R.id.text_password_tip_erorr, "field 'vPasswordTipText'");
    view = finder.findRequiredView(source, R.id.but_view_pwd, "field 'vViewPassword' and method 'viewPassword'");
    target.vViewPassword = finder.castView(view, R.id.but_view_pwd, "field 'vViewPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.viewPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_password_confirm, "field 'mEditPasswordConfirm'");
    target.mEditPasswordConfirm = finder.castView(view, R.id.edit_password_confirm, "field 'mEditPasswordConfirm'");
    view = finder.findRequiredView(source, R.id.text_password_tip_panel_confirm, "field 'vPasswordTipPanelConfirm'");
    target.vPasswordTipPanelConfirm = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_icon_confirm, "field 'vPasswordTipIconConfirm'");
    target.vPasswordTipIconConfirm = view;
    view = finder.findRequiredView(source, R.id.text_password_tip_erorr_confirm, "field 'vPasswordTipTextConfirm'");
    target.vPasswordTipTextConfirm = finder.castView(view, R.id.text_password_tip_erorr_confirm, "field 'vPasswordTipTextConfirm'");
    view = finder.findRequiredView(source, R.id.but_view_pwd_confirm, "field 'vViewPasswordConfirm' and method 'viewPasswordConfirm'");
    target.vViewPasswordConfirm = finder.castView(view, R.id.but_view_pwd_confirm, "field 'vViewPasswordConfirm'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.viewPasswordConfirm();
        }
      });
  }

  /**
   * Nulls exactly the fields that inject assigned, in the same order. Click listeners stay on the
   * views, but the views are no longer reachable through the fragment.
   */
  @Override public void reset(T target) {
    target.mButMoving = null;
    target.mEditPasswordOld = null;
    target.vPasswordTipPanelOld = null;
    target.vPasswordTipIconOld = null;
    target.vPasswordTipTextOld = null;
    target.vViewPasswordOld = null;
    target.mEditPassword = null;
    target.vPasswordTipPanel = null;
    target.vPasswordTipIcon = null;
    target.vPasswordTipText = null;
    target.vViewPassword = null;
    target.mEditPasswordConfirm = null;
    target.vPasswordTipPanelConfirm = null;
    target.vPasswordTipIconConfirm = null;
    target.vPasswordTipTextConfirm = null;
    target.vViewPasswordConfirm = null;
  }
}
