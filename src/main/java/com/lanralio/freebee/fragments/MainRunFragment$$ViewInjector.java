/*
 * Binds each widget field of a MainRunFragment to its view in an inflated layout, and later clears
 * those fields again. inject looks up each view by resource id through the ButterKnife finder,
 * casts it to the field's declared widget type and assigns it. reset sets the same fields back to
 * null. The two methods work as a pair: inject runs after the layout is inflated, and reset runs
 * when that layout is dropped, so the fragment no longer holds widgets from a destroyed view.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.github.mikephil.charting.charts.LineChart;

/**
 * The type parameter lets one injector serve MainRunFragment or any subclass, because it only
 * writes fields declared on MainRunFragment. Those fields have package access, so this class has
 * to sit in the same package.
 */
public class MainRunFragment$$ViewInjector<T extends MainRunFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever holds the views, here the fragment's root view, and finder knows how to
   * search it. Each pair of statements finds the view with one id and casts it. The quoted text
   * names the target field, so a missing view or a wrong widget type is reported against that
   * field. The single local variable is reused for every lookup.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup. ButterKnife raises an error naming the field when the layout has
    // no view with this id, so every id used below must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker'");
    target.mViewDatePicker = (CalendarPickerHorView) finder.castView(view, R.id.view_date_picker, "field 'mViewDatePicker'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mChart'");
    // The view with id barChart is cast to LineChart, so the layout must declare a LineChart under
    // that id; castView fails if the widget has another type.
    target.mChart = (LineChart) finder.castView(view, R.id.barChart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.layout_performance_run, "field 'llPerformanceRun'");
    target.llPerformanceRun = (LinearLayout) finder.castView(view, R.id.layout_performance_run, "field 'llPerformanceRun'");
    view = finder.findRequiredView(source, R.id.layout_performance_calories, "field 'llPerformanceCalories'");
    target.llPerformanceCalories = (LinearLayout) finder.castView(view, R.id.layout_performance_calories, "field 'llPerformanceCalories'");
    view = finder.findRequiredView(source, R.id.layout_performance_distance, "field 'llPerformanceDistance'");
    target.llPerformanceDistance = (LinearLayout) finder.castView(view, R.id.layout_performance_distance, "field 'llPerformanceDistance'");
    view = finder.findRequiredView(source, R.id.layout_performance_activitytime, "field 'llPerformanceActivityTime'");
    target.llPerformanceActivityTime = (LinearLayout) finder.castView(view, R.id.layout_performance_activitytime, "field 'llPerformanceActivityTime'");
    view = finder.findRequiredView(source, R.id.text_performance_run, "field 'mTextStep'");
    target.mTextStep = (TextView) finder.castView(view, R.id.text_performance_run, "field 'mTextStep'");
    view = finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = (TextView) finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = (TextView) finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = (TextView) finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    view = finder.findRequiredView(source, R.id.text_best_performance_run_date, "field 'mTextBestStepDate'");
    target.mTextBestStepDate = (TextView) finder.castView(view, R.id.text_best_performance_run_date, "field 'mTextBestStepDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories_date, "field 'mTextBestCaloriesDate'");
    target.mTextBestCaloriesDate = (TextView) finder.castView(view, R.id.text_best_performance_calories_date, "field 'mTextBestCaloriesDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_distance_date, "field 'mTextBestDistanceDate'");
    target.mTextBestDistanceDate = (TextView) finder.castView(view, R.id.text_best_performance_distance_date, "field 'mTextBestDistanceDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    target.mTextBestActivityTimeDate = (TextView) finder.castView(view, R.id.text_best_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_run, "field 'mTextBestStep'");
    target.mTextBestStep = (TextView) finder.castView(view, R.id.text_best_performance_run, "field 'mTextBestStep'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories, "field 'mTextBestCalories'");
    target.mTextBestCalories = (TextView) finder.castView(view, R.id.text_best_performance_calories, "field 'mTextBestCalories'");
    view = finder.findRequiredView(source, R.id.text_best_performance_distance, "field 'mTextBestDistance'");
    target.mTextBestDistance = (TextView) finder.castView(view, R.id.text_best_performance_distance, "field 'mTextBestDistance'");
    view = finder.findRequiredView(source, R.id.text_best_activitytime_distance, "field 'mTextBestActivityTime'");
    target.mTextBestActivityTime = (TextView) finder.castView(view, R.id.text_best_activitytime_distance, "field 'mTextBestActivityTime'");
    view = finder.findRequiredView(source, R.id.text_chart_title, "field 'mTextChartTitle'");
    target.mTextChartTitle = (TextView) finder.castView(view, R.id.text_chart_title, "field 'mTextChartTitle'");
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = (ImageButton) finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = (ImageButton) finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = (ImageView) finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = (ImageView) finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
  }

  /**
   * Clears exactly the fields that inject set, in the same order, so none of them keeps a
   * reference to a view from a dropped layout. Fragment code that touches these fields before the
   * next inject will find null.
   */
  @Override public void reset(T target) {
    target.mViewDatePicker = null;
    target.mChart = null;
    target.llPerformanceRun = null;
    target.llPerformanceCalories = null;
    target.llPerformanceDistance = null;
    target.llPerformanceActivityTime = null;
    target.mTextStep = null;
    target.mTextCalories = null;
    target.mTextDistance = null;
    target.mTextActivityTime = null;
    target.mTextBestStepDate = null;
    target.mTextBestCaloriesDate = null;
    target.mTextBestDistanceDate = null;
    target.mTextBestActivityTimeDate = null;
    target.mTextBestStep = null;
    target.mTextBestCalories = null;
    target.mTextBestDistance = null;
    target.mTextBestActivityTime = null;
    target.mTextChartTitle = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
  }
}
