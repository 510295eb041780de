/*
 * Binds the reset-password fragment's fields and button handlers to views in its inflated layout
 * through the ButterKnife finder. The inject method looks up each id as a required view and casts
 * it where the field type needs that. It then attaches debounced click listeners that call back
 * into the fragment. The reset method clears the four view fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class ResetPasswordFragment$$ViewInjector<T extends ResetPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.edit_email, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.text_email_tip_panel, "field 'vEmailTipPanel'");
    target.vEmailTipPanel = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_icon, "field 'vEmailTipIcon'");
    target.vEmailTipIcon = view;
    view = finder.findRequiredView(source, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    target.vEmailTipText = finder.castView(view, R.id.text_email_tip_erorr, "field 'vEmailTipText'");
    view = finder.findRequiredView(source, R.id.but_back, "method 'backButOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backButOnClick();
        }
      });
    // The next button hands the clicked view on to butLoginOnClick, while the back button's
    // handler takes no argument.
    view = finder.findRequiredView(source, R.id.but_next, "method 'butLoginOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.butLoginOnClick(p0
          );
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners set in inject stay attached to
   * their views.
   */
  @Override public void reset(T target) {
    target.mEditEmail = null;
    target.vEmailTipPanel = null;
    target.vEmailTipIcon = null;
    target.vEmailTipText = null;
  }
}
