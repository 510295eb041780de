/*
 * Binds AboutUsFragment's three view fields to the views with matching resource ids in the given
 * source, and wires the feedback button's clicks to the fragment's setReminderOnClick. reset nulls
 * the same three fields so the fragment stops holding the views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class AboutUsFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.AboutUsFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous click listener below captures it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView4, "field 'mTvMailTitle'");
    target.mTvMailTitle = finder.castView(view, R.id.textView4, "field 'mTvMailTitle'");
    // One lookup serves both the field and the click binding, so the description names both;
    // findRequiredView fails when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.but_feedback, "field 'mNtnfeedBack' and method 'setReminderOnClick'");
    target.mNtnfeedBack = finder.castView(view, R.id.but_feedback, "field 'mNtnfeedBack'");
    // A debouncing listener ignores a second tap that arrives before the first is handled, so one
    // fast double tap opens only one email chooser.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setReminderOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.textWebsite, "field 'mWebsite'");
    target.mWebsite = finder.castView(view, R.id.textWebsite, "field 'mWebsite'");
  }

  @Override public void reset(T target) {
    target.mTvMailTitle = null;
    target.mNtnfeedBack = null;
    target.mWebsite = null;
  }
}
