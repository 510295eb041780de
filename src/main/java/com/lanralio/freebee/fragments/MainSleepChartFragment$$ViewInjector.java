/*
 * Binds the five views of MainSleepChartFragment's layout to its fields and clears them again.
 * inject looks up each id in source through the finder, casts the view to the field's type and
 * assigns it. reset sets the same fields back to null so the fragment no longer holds the views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Butter Knife Inject class
 */
public class MainSleepChartFragment$$ViewInjector<T extends MainSleepChartFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout without one of these ids stops injection at that view.
   * The quoted field name only labels the error.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_sleep_time_content, "field 'mTextSleepTimeContent'");
    target.mTextSleepTimeContent = finder.castView(view, R.id.text_sleep_time_content, "field 'mTextSleepTimeContent'");
    view = finder.findRequiredView(source, R.id.text_deep_sleep_content, "field 'mTextDeepSleepContent'");
    target.mTextDeepSleepContent = finder.castView(view, R.id.text_deep_sleep_content, "field 'mTextDeepSleepContent'");
    view = finder.findRequiredView(source, R.id.sleep_time_chart, "field 'mChartSleepTime'");
    target.mChartSleepTime = finder.castView(view, R.id.sleep_time_chart, "field 'mChartSleepTime'");
    view = finder.findRequiredView(source, R.id.deep_sleep_chart, "field 'mChartDeepSleep'");
    target.mChartDeepSleep = finder.castView(view, R.id.deep_sleep_chart, "field 'mChartDeepSleep'");
    view = finder.findRequiredView(source, R.id.segment_control, "field 'scSleep'");
    target.scSleep = finder.castView(view, R.id.segment_control, "field 'scSleep'");
  }

  /**
   * Clears exactly the fields that inject set.
   */
  @Override public void reset(T target) {
    target.mTextSleepTimeContent = null;
    target.mTextDeepSleepContent = null;
    target.mChartSleepTime = null;
    target.mChartDeepSleep = null;
    target.scSleep = null;
  }
}
