/*
 * Wires the sign-up layout's back button and title view into a SignUpActivity and sends
 * back-button taps to its backButOnClick; reset nulls both fields so the activity stops holding
 * the views.
 */
package com.lanralio.freebee;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * This class is generated code from Butter Knife.  Do not modify!
 */
public class SignUpActivity$$ViewInjector<T extends com.lanralio.freebee.SignUpActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the layout has no view with this id; the quoted text only names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.but_back, "field 'vButBack' and method 'backButOnClick'");
    target.vButBack = finder.castView(view, R.id.but_back, "field 'vButBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.backButOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_sign_up_title, "field 'textViewTitle'");
    target.textViewTitle = finder.castView(view, R.id.text_sign_up_title, "field 'textViewTitle'");
  }

  @Override public void reset(T target) {
    target.vButBack = null;
    target.textViewTitle = null;
  }
}
