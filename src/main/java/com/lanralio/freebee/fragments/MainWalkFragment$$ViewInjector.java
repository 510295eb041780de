/*
 * Binds the views of the walk fragment's layout to the fields of a MainWalkFragment and clears
 * them again. ButterKnife.inject, called from the fragment's onCreateView, runs this injector.
 * inject looks up each of the 24 ids in the inflated root and casts the result to the field's
 * declared type. reset sets the same 24 fields back to null. The ids, the field names and the
 * description strings must stay in step with the @InjectView annotations on the fragment.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

/**
 * The type bound lets the same injector serve MainWalkFragment and any subclass of it. ButterKnife
 * finds this class by appending the $$ViewInjector suffix to the target's class name, so renaming
 * or moving either class breaks the lookup.
 */
public class MainWalkFragment$$ViewInjector<T extends MainWalkFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines finds a view by id in source, which here is the inflated root view, and
   * then assigns it straight to a field. The fields therefore cannot be private. A missing id or a
   * view of the wrong type makes ButterKnife throw at once, so the layout must contain every id
   * listed here.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error message raised when the id is absent or
    // the cast fails. It has no effect on which view gets bound.
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.barChart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.layout_performance_step, "field 'llPerformanceStep'");
    target.llPerformanceStep = finder.castView(view, R.id.layout_performance_step, "field 'llPerformanceStep'");
    view = finder.findRequiredView(source, R.id.layout_performance_calories, "field 'llPerformanceCalories'");
    target.llPerformanceCalories = finder.castView(view, R.id.layout_performance_calories, "field 'llPerformanceCalories'");
    view = finder.findRequiredView(source, R.id.layout_performance_distance, "field 'llPerformanceDistance'");
    target.llPerformanceDistance = finder.castView(view, R.id.layout_performance_distance, "field 'llPerformanceDistance'");
    view = finder.findRequiredView(source, R.id.layout_performance_activitytime, "field 'llPerformanceActivityTime'");
    target.llPerformanceActivityTime = finder.castView(view, R.id.layout_performance_activitytime, "field 'llPerformanceActivityTime'");
    view = finder.findRequiredView(source, R.id.text_performance_step, "field 'mTextStep'");
    target.mTextStep = finder.castView(view, R.id.text_performance_step, "field 'mTextStep'");
    view = finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    view = finder.findRequiredView(source, R.id.text_best_performance_step_date, "field 'mTextBestStepDate'");
    target.mTextBestStepDate = finder.castView(view, R.id.text_best_performance_step_date, "field 'mTextBestStepDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories_date, "field 'mTextBestCaloriesDate'");
    target.mTextBestCaloriesDate = finder.castView(view, R.id.text_best_performance_calories_date, "field 'mTextBestCaloriesDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_distance_date, "field 'mTextBestDistanceDate'");
    target.mTextBestDistanceDate = finder.castView(view, R.id.text_best_performance_distance_date, "field 'mTextBestDistanceDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    target.mTextBestActivityTimeDate = finder.castView(view, R.id.text_best_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_step, "field 'mTextBestStep'");
    target.mTextBestStep = finder.castView(view, R.id.text_best_performance_step, "field 'mTextBestStep'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories, "field 'mTextBestCalories'");
    target.mTextBestCalories = finder.castView(view, R.id.text_best_performance_calories, "field 'mTextBestCalories'");
    view = finder.findRequiredView(source, R.id.text_best_performance_distance, "field 'mTextBestDistance'");
    target.mTextBestDistance = finder.castView(view, R.id.text_best_performance_distance, "field 'mTextBestDistance'");
    // mTextBestActivityTime is bound to the id text_best_activitytime_distance, not to an id with
    // "performance" in its name like its siblings. A change to that id in the layout must be
    // repeated here and in the fragment's annotation.
    view = finder.findRequiredView(source, R.id.text_best_activitytime_distance, "field 'mTextBestActivityTime'");
    target.mTextBestActivityTime = finder.castView(view, R.id.text_best_activitytime_distance, "field 'mTextBestActivityTime'");
    view = finder.findRequiredView(source, R.id.text_chart_title, "field 'mTextChartTitle'");
    target.mTextChartTitle = finder.castView(view, R.id.text_chart_title, "field 'mTextChartTitle'");
    view = finder.findRequiredView(source, R.id.text_chart_goal, "field 'mTextChartGoal'");
    target.mTextChartGoal = finder.castView(view, R.id.text_chart_goal, "field 'mTextChartGoal'");
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
  }

  /**
   * Nulls the same 24 fields that inject fills, which drops the fragment's references to the old
   * view tree. Any access to these fields after this call and before the next inject throws a
   * NullPointerException.
   */
  @Override public void reset(T target) {
    target.mDatePicker = null;
    target.mChart = null;
    target.llPerformanceStep = null;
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
    target.mTextChartGoal = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
  }
}
