/*
 * Binds the views of a TimeBarSwimFragment layout to that fragment's fields and wires up its
 * button clicks. inject looks up each view by id in source, casts it into the matching field of
 * target, and attaches debouncing click listeners that call the share, previous-style and
 * next-style methods. reset nulls the six view fields again.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class TimeBarSwimFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.TimeBarSwimFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: a missing id makes ButterKnife throw, and the quoted text names the
   * field or method in that error. Lookups must therefore run against a view that already holds
   * every listed id.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_time_bar_swim_pager, "field 'mTimeBarPager'");
    target.mTimeBarPager = finder.castView(view, R.id.view_time_bar_swim_pager, "field 'mTimeBarPager'");
    view = finder.findRequiredView(source, R.id.tv_style, "field 'mTvStyle'");
    target.mTvStyle = finder.castView(view, R.id.tv_style, "field 'mTvStyle'");
    // The share button is bound both to a field and to a click method, so this single lookup feeds
    // both the cast and the listener below.
    view = finder.findRequiredView(source, R.id.but_share, "field 'mImageButtonShare' and method 'but_share'");
    target.mImageButtonShare = finder.castView(view, R.id.but_share, "field 'mImageButtonShare'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls but_share only
    // once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.but_share();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_record, "field 'mTvRecord'");
    target.mTvRecord = finder.castView(view, R.id.tv_record, "field 'mTvRecord'");
    view = finder.findRequiredView(source, R.id.llTop, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.llTop, "field 'llTop'");
    view = finder.findRequiredView(source, R.id.indicator_pager, "field 'mIndicatorPager'");
    target.mIndicatorPager = finder.castView(view, R.id.indicator_pager, "field 'mIndicatorPager'");
    // The style buttons are bound only to click methods, so no field is assigned for them and
    // reset has nothing to clear.
    view = finder.findRequiredView(source, R.id.but_prev_style, "method 'but_prev_style'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.but_prev_style();
        }
      });
    view = finder.findRequiredView(source, R.id.but_next_style, "method 'but_next_style'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.but_next_style();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.mTimeBarPager = null;
    target.mTvStyle = null;
    target.mImageButtonShare = null;
    target.mTvRecord = null;
    target.llTop = null;
    target.mIndicatorPager = null;
  }
}
