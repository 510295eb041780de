/*
 * Binds the ten view fields of TimeBarSleepFragment to views in its inflated layout and clears
 * them again. inject looks up each view id as required and casts it to the type of the field it
 * fills, passing the field name as a label for error messages. reset nulls the same ten fields so
 * the fragment stops holding the views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class TimeBarSleepFragment$$ViewInjector<T extends TimeBarSleepFragment> implements ButterKnife.Injector<T> {
  /**
   * Called through ButterKnife.inject(this, rootView) in the fragment's onCreateView, with source
   * being the root view. findRequiredView throws when an id is absent from the layout instead of
   * returning null, so every field is non-null once this returns.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_tab, "field 'mTopBarRadioGroup'");
    target.mTopBarRadioGroup = finder.castView(view, R.id.group_tab, "field 'mTopBarRadioGroup'");
    view = finder.findRequiredView(source, R.id.text_sleep_time, "field 'mTopBarTextSleepTime'");
    target.mTopBarTextSleepTime = finder.castView(view, R.id.text_sleep_time, "field 'mTopBarTextSleepTime'");
    view = finder.findRequiredView(source, R.id.but_group_deep_sleep, "field 'mTopBarRadioDeepSleep'");
    target.mTopBarRadioDeepSleep = finder.castView(view, R.id.but_group_deep_sleep, "field 'mTopBarRadioDeepSleep'");
    view = finder.findRequiredView(source, R.id.text_deep_sleep, "field 'mTopBarTextDeepSleep'");
    target.mTopBarTextDeepSleep = finder.castView(view, R.id.text_deep_sleep, "field 'mTopBarTextDeepSleep'");
    view = finder.findRequiredView(source, R.id.but_group_awakened, "field 'mTopBarRadioAwakened'");
    target.mTopBarRadioAwakened = finder.castView(view, R.id.but_group_awakened, "field 'mTopBarRadioAwakened'");
    view = finder.findRequiredView(source, R.id.text_awakened, "field 'mTopBarTextAwakened'");
    target.mTopBarTextAwakened = finder.castView(view, R.id.text_awakened, "field 'mTopBarTextAwakened'");
    view = finder.findRequiredView(source, R.id.but_group_awakened_time, "field 'mTopBarRadioAwakenedTime'");
    target.mTopBarRadioAwakenedTime = finder.castView(view, R.id.but_group_awakened_time, "field 'mTopBarRadioAwakenedTime'");
    view = finder.findRequiredView(source, R.id.text_awakened_time, "field 'mTopBarTextAwakenedTime'");
    target.mTopBarTextAwakenedTime = finder.castView(view, R.id.text_awakened_time, "field 'mTopBarTextAwakenedTime'");
    view = finder.findRequiredView(source, R.id.view_time_bar_sleep_pager, "field 'mTimeBarPager'");
    target.mTimeBarPager = finder.castView(view, R.id.view_time_bar_sleep_pager, "field 'mTimeBarPager'");
    view = finder.findRequiredView(source, R.id.indicator_pager, "field 'mIndicatorPager'");
    target.mIndicatorPager = finder.castView(view, R.id.indicator_pager, "field 'mIndicatorPager'");
  }

  /**
   * Nulls exactly the fields that inject sets, so a field added to one method needs the same line
   * in the other.
   */
  @Override public void reset(T target) {
    target.mTopBarRadioGroup = null;
    target.mTopBarTextSleepTime = null;
    target.mTopBarRadioDeepSleep = null;
    target.mTopBarTextDeepSleep = null;
    target.mTopBarRadioAwakened = null;
    target.mTopBarTextAwakened = null;
    target.mTopBarRadioAwakenedTime = null;
    target.mTopBarTextAwakenedTime = null;
    target.mTimeBarPager = null;
    target.mIndicatorPager = null;
  }
}
