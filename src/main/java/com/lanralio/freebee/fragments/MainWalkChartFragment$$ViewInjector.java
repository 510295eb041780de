/*
 * Connects MainWalkChartFragment to its inflated layout by filling its seven view fields and
 * clearing them again. inject looks up each view by resource id in the given source and casts it
 * to the field's type; reset sets the same fields back to null. The two methods cover the same
 * fields, so a field added to one needs the matching line in the other.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;

public class MainWalkChartFragment$$ViewInjector<T extends MainWalkChartFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls finds a required view by id and then casts it to the target field's type.
   * The quoted field name is only used in the error text when a view is missing or has the wrong
   * type, so it must match the real field name.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_steps_content, "field 'mTextStepsContent'");
    target.mTextStepsContent = (TextView) finder.castView(view, R.id.text_steps_content, "field 'mTextStepsContent'");
    view = (View) finder.findRequiredView(source, R.id.text_distance_content, "field 'mTextDistanceContent'");
    target.mTextDistanceContent = (TextView) finder.castView(view, R.id.text_distance_content, "field 'mTextDistanceContent'");
    view = (View) finder.findRequiredView(source, R.id.text_calories_content, "field 'mTextCaloriesContent'");
    target.mTextCaloriesContent = (TextView) finder.castView(view, R.id.text_calories_content, "field 'mTextCaloriesContent'");
    view = (View) finder.findRequiredView(source, R.id.segment_control, "field 'scSteps'");
    target.scSteps = (SegmentControl) finder.castView(view, R.id.segment_control, "field 'scSteps'");
    view = (View) finder.findRequiredView(source, R.id.steps_chart, "field 'mChartSteps'");
    target.mChartSteps = (LineChart) finder.castView(view, R.id.steps_chart, "field 'mChartSteps'");
    view = (View) finder.findRequiredView(source, R.id.distance_chart, "field 'mChartDistance'");
    target.mChartDistance = (LineChart) finder.castView(view, R.id.distance_chart, "field 'mChartDistance'");
    view = (View) finder.findRequiredView(source, R.id.calories_chart, "field 'mChartCalories'");
    target.mChartCalories = (LineChart) finder.castView(view, R.id.calories_chart, "field 'mChartCalories'");
  }

  /**
   * Nulls every injected field so the fragment keeps no references to views from a layout that is
   * gone.
   */
  @Override public void reset(T target) {
    target.mTextStepsContent = null;
    target.mTextDistanceContent = null;
    target.mTextCaloriesContent = null;
    target.scSteps = null;
    target.mChartSteps = null;
    target.mChartDistance = null;
    target.mChartCalories = null;
  }
}
