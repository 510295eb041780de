/*
 * Binds AccountSettingsFragment's name field, email field and action button by resource id from
 * the given source; reset nulls them again. Each castView fails if the view found under that id is
 * not of the field's type, as when the email field's EditText is bound from text_email_content.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class AccountSettingsFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.AccountSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mEditName'");
    target.mEditName = finder.castView(view, R.id.edit_name, "field 'mEditName'");
    view = finder.findRequiredView(source, R.id.text_email_content, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.text_email_content, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.but_moving, "field 'mButMoving'");
    target.mButMoving = finder.castView(view, R.id.but_moving, "field 'mButMoving'");
  }

  @Override public void reset(T target) {
    target.mEditName = null;
    target.mEditEmail = null;
    target.mButMoving = null;
  }
}
