/*
 * Binds the seven views that MainRunChartFragment uses (three value texts, three line charts and a
 * segment control) from an inflated source, and clears them again. inject looks up each view by
 * resource id with findRequiredView and casts it to the field's declared type, passing a field
 * description for error messages. reset sets the same seven fields back to null so the fragment no
 * longer holds the views. inject has to run before the fragment reads any of these fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;

public class MainRunChartFragment$$ViewInjector<T extends MainRunChartFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Views are bound one at a time in a fixed order, so an id missing from the source makes
    // findRequiredView fail at that field. The quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.text_steps_content, "field 'mTextStepsContent'");
    target.mTextStepsContent = finder.castView(view, R.id.text_steps_content, "field 'mTextStepsContent'");
    view = finder.findRequiredView(source, R.id.text_distance_content, "field 'mTextDistanceContent'");
    target.mTextDistanceContent = finder.castView(view, R.id.text_distance_content, "field 'mTextDistanceContent'");
    view = finder.findRequiredView(source, R.id.text_calories_content, "field 'mTextCaloriesContent'");
    target.mTextCaloriesContent = finder.castView(view, R.id.text_calories_content, "field 'mTextCaloriesContent'");
    view = finder.findRequiredView(source, R.id.run_chart, "field 'mChartSteps'");
    target.mChartSteps = finder.castView(view, R.id.run_chart, "field 'mChartSteps'");
    view = finder.findRequiredView(source, R.id.distance_chart, "field 'mChartDistance'");
    target.mChartDistance = finder.castView(view, R.id.distance_chart, "field 'mChartDistance'");
    view = finder.findRequiredView(source, R.id.calories_chart, "field 'mChartCalories'");
    target.mChartCalories = finder.castView(view, R.id.calories_chart, "field 'mChartCalories'");
    view = finder.findRequiredView(source, R.id.segment_control, "field 'scRun'");
    target.scRun = finder.castView(view, R.id.segment_control, "field 'scRun'");
  }

  /**
   * Clears exactly the seven fields that inject assigned, so the fragment keeps no references to
   * the old view tree.
   */
  @Override public void reset(T target) {
    target.mTextStepsContent = null;
    target.mTextDistanceContent = null;
    target.mTextCaloriesContent = null;
    target.mChartSteps = null;
    target.mChartDistance = null;
    target.mChartCalories = null;
    target.scRun = null;
  }
}
