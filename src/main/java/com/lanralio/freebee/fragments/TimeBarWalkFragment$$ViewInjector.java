/*
 * Binds the fragment's eleven view fields to the views of an inflated layout, and clears them
 * again. inject looks up each id in source through the finder, which throws if a view is absent,
 * then casts the view to the field's type. reset nulls the same fields, so it pairs with inject
 * once the view hierarchy is no longer used.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

/**
 * The type bound lets this injector serve TimeBarWalkFragment or any subclass of it, writing
 * straight into the fragment's package-visible fields.
 */
public class TimeBarWalkFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.TimeBarWalkFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls finds a view and then casts it. The quoted field name only describes the
   * field in the error raised for a missing view, so the order of the pairs only decides which
   * missing view is reported first.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_tab, "field 'mTopBarRadioGroup'");
    target.mTopBarRadioGroup = finder.castView(view, R.id.group_tab, "field 'mTopBarRadioGroup'");
    view = finder.findRequiredView(source, R.id.but_group_steps, "field 'mTopBarRadioSteps'");
    target.mTopBarRadioSteps = finder.castView(view, R.id.but_group_steps, "field 'mTopBarRadioSteps'");
    view = finder.findRequiredView(source, R.id.text_steps, "field 'mTopBarTextSteps'");
    target.mTopBarTextSteps = finder.castView(view, R.id.text_steps, "field 'mTopBarTextSteps'");
    view = finder.findRequiredView(source, R.id.but_group_burned, "field 'mTopBarRadioBurned'");
    target.mTopBarRadioBurned = finder.castView(view, R.id.but_group_burned, "field 'mTopBarRadioBurned'");
    view = finder.findRequiredView(source, R.id.text_burned, "field 'mTopBarTextBurned'");
    target.mTopBarTextBurned = finder.castView(view, R.id.text_burned, "field 'mTopBarTextBurned'");
    view = finder.findRequiredView(source, R.id.but_group_distance, "field 'mTopBarRadioDistance'");
    target.mTopBarRadioDistance = finder.castView(view, R.id.but_group_distance, "field 'mTopBarRadioDistance'");
    view = finder.findRequiredView(source, R.id.text_distance, "field 'mTopBarTextDistance'");
    target.mTopBarTextDistance = finder.castView(view, R.id.text_distance, "field 'mTopBarTextDistance'");
    view = finder.findRequiredView(source, R.id.but_group_walking_time, "field 'mTopBarRadioWalkingTime'");
    target.mTopBarRadioWalkingTime = finder.castView(view, R.id.but_group_walking_time, "field 'mTopBarRadioWalkingTime'");
    view = finder.findRequiredView(source, R.id.text_walking_time, "field 'mTopBarTextWalingTime'");
    target.mTopBarTextWalingTime = finder.castView(view, R.id.text_walking_time, "field 'mTopBarTextWalingTime'");
    view = finder.findRequiredView(source, R.id.indicator_pager, "field 'mIndicatorPager'");
    target.mIndicatorPager = finder.castView(view, R.id.indicator_pager, "field 'mIndicatorPager'");
    view = finder.findRequiredView(source, R.id.view_time_bar_walk_pager, "field 'mTimeBarPager'");
    target.mTimeBarPager = finder.castView(view, R.id.view_time_bar_walk_pager, "field 'mTimeBarPager'");
  }

  /**
   * Drops every reference that inject set, so the fragment holds no views after they are released;
   * a later inject fills them again.
   */
  @Override public void reset(T target) {
    target.mTopBarRadioGroup = null;
    target.mTopBarRadioSteps = null;
    target.mTopBarTextSteps = null;
    target.mTopBarRadioBurned = null;
    target.mTopBarTextBurned = null;
    target.mTopBarRadioDistance = null;
    target.mTopBarTextDistance = null;
    target.mTopBarRadioWalkingTime = null;
    target.mTopBarTextWalingTime = null;
    target.mIndicatorPager = null;
    target.mTimeBarPager = null;
  }
}
