/*
 * Connects the views of an inflated layout to the matching fields of a MainSwimFragment, and later
 * drops those links again. inject walks a fixed list of resource ids, asks the Finder for each
 * view and casts it to the type of the field it is stored in; reset sets the same fields back to
 * null. inject must run once the layout exists and before the fragment touches any of these
 * fields, and reset belongs after the views are gone, since every field read afterwards is null.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

/**
 * The type bound lets inject and reset write the fragment's package-private view fields directly,
 * so any field renamed, retyped or made private in MainSwimFragment has to be changed here as
 * well.
 */
public class MainSwimFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.MainSwimFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever root the Finder knows how to search, such as the view handed over from
   * onCreateView; every lookup is required, so a layout without one of these 40 ids stops
   * injection with an exception at that entry and leaves the later fields unset.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup; it only carries the found view from findRequiredView
    // to castView.
    View view;
    // The quoted text plays no part in finding the view; it only names the target field in the
    // exception message when the id cannot be found.
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker'");
    // castView converts the found View to the declared type of the field, CalendarPickerHorView
    // here; a layout element of another class makes this step throw with the same field
    // description.
    target.mViewDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mViewDatePicker'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mChart'");
    // The chart field is declared as a LineChart although its id is barChart, so the element under
    // that id must be a LineChart or a subclass for this cast to succeed.
    target.mChart = finder.castView(view, R.id.barChart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.text_chart_title, "field 'mTextChartTitle'");
    target.mTextChartTitle = finder.castView(view, R.id.text_chart_title, "field 'mTextChartTitle'");
    view = finder.findRequiredView(source, R.id.text_performance_remark, "field 'mTextPerformanceRemark'");
    target.mTextPerformanceRemark = finder.castView(view, R.id.text_performance_remark, "field 'mTextPerformanceRemark'");
    view = finder.findRequiredView(source, R.id.layout_performance_content_swim, "field 'mLLPerformanceContentSwim'");
    // The two containers bound here are the ones swimMenuItemChange swaps between, one shown for
    // PERFORMANCE and the other for a single stroke type.
    target.mLLPerformanceContentSwim = finder.castView(view, R.id.layout_performance_content_swim, "field 'mLLPerformanceContentSwim'");
    view = finder.findRequiredView(source, R.id.layout_swimtype_content, "field 'mLLSwimTypeContent'");
    target.mLLSwimTypeContent = finder.castView(view, R.id.layout_swimtype_content, "field 'mLLSwimTypeContent'");
    // These six text views receive the selected day's totals from updatePerformanceView.
    view = finder.findRequiredView(source, R.id.text_performance_lapcount_content, "field 'mTextPerformanceLapCountContent'");
    target.mTextPerformanceLapCountContent = finder.castView(view, R.id.text_performance_lapcount_content, "field 'mTextPerformanceLapCountContent'");
    view = finder.findRequiredView(source, R.id.text_performance_stroke_content, "field 'mTextPerformanceStrokeContent'");
    target.mTextPerformanceStrokeContent = finder.castView(view, R.id.text_performance_stroke_content, "field 'mTextPerformanceStrokeContent'");
    view = finder.findRequiredView(source, R.id.text_performance_averagelaptime_content, "field 'mTextPerformanceAverageLapTimeContent'");
    target.mTextPerformanceAverageLapTimeContent = finder.castView(view, R.id.text_performance_averagelaptime_content, "field 'mTextPerformanceAverageLapTimeContent'");
    view = finder.findRequiredView(source, R.id.text_performance_swimtime_content, "field 'mTextPerformanceSwimTimeContent'");
    target.mTextPerformanceSwimTimeContent = finder.castView(view, R.id.text_performance_swimtime_content, "field 'mTextPerformanceSwimTimeContent'");
    view = finder.findRequiredView(source, R.id.text_performance_calories_content, "field 'mTextPerformanceCaloriesContent'");
    target.mTextPerformanceCaloriesContent = finder.castView(view, R.id.text_performance_calories_content, "field 'mTextPerformanceCaloriesContent'");
    view = finder.findRequiredView(source, R.id.text_performance_distance_content, "field 'mTextPerformanceDistanceContent'");
    target.mTextPerformanceDistanceContent = finder.castView(view, R.id.text_performance_distance_content, "field 'mTextPerformanceDistanceContent'");
    // The next eight text views hold the all-time best values and the dates they were reached,
    // written in pairs by updateBestPerformanceView.
    view = finder.findRequiredView(source, R.id.text_best_performance_lapcount_date, "field 'mTextBestPerformanceLapCountDate'");
    target.mTextBestPerformanceLapCountDate = finder.castView(view, R.id.text_best_performance_lapcount_date, "field 'mTextBestPerformanceLapCountDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_lapcount, "field 'mTextBestPerformanceLapCount'");
    target.mTextBestPerformanceLapCount = finder.castView(view, R.id.text_best_performance_lapcount, "field 'mTextBestPerformanceLapCount'");
    view = finder.findRequiredView(source, R.id.text_best_performance_averagelaptime_date, "field 'mTextBestPerformanceAverageLapTimeDate'");
    target.mTextBestPerformanceAverageLapTimeDate = finder.castView(view, R.id.text_best_performance_averagelaptime_date, "field 'mTextBestPerformanceAverageLapTimeDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_averagelaptime, "field 'mTextBestPerformanceAverageLapTime'");
    target.mTextBestPerformanceAverageLapTime = finder.castView(view, R.id.text_best_performance_averagelaptime, "field 'mTextBestPerformanceAverageLapTime'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories_date, "field 'mTextBestPerformanceCaloriesDate'");
    target.mTextBestPerformanceCaloriesDate = finder.castView(view, R.id.text_best_performance_calories_date, "field 'mTextBestPerformanceCaloriesDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_calories, "field 'mTextBestPerformanceCalories'");
    target.mTextBestPerformanceCalories = finder.castView(view, R.id.text_best_performance_calories, "field 'mTextBestPerformanceCalories'");
    view = finder.findRequiredView(source, R.id.text_best_performance_swimtime_date, "field 'mTextBestPerformanceSwimTimeDate'");
    target.mTextBestPerformanceSwimTimeDate = finder.castView(view, R.id.text_best_performance_swimtime_date, "field 'mTextBestPerformanceSwimTimeDate'");
    view = finder.findRequiredView(source, R.id.text_best_performance_swimtime, "field 'mTextBestPerformanceSwimTime'");
    target.mTextBestPerformanceSwimTime = finder.castView(view, R.id.text_best_performance_swimtime, "field 'mTextBestPerformanceSwimTime'");
    // These six containers act as the metric tabs; onCreateView gives each the same click
    // listener, which reads the clicked id to choose the charted metric.
    view = finder.findRequiredView(source, R.id.layout_performance_lapcount, "field 'mLLPerformanceLapCount'");
    target.mLLPerformanceLapCount = finder.castView(view, R.id.layout_performance_lapcount, "field 'mLLPerformanceLapCount'");
    view = finder.findRequiredView(source, R.id.layout_performance_stroke, "field 'mLLPerformanceStroke'");
    target.mLLPerformanceStroke = finder.castView(view, R.id.layout_performance_stroke, "field 'mLLPerformanceStroke'");
    view = finder.findRequiredView(source, R.id.layout_performance_averagelaptime, "field 'mLLPerformanceAverageLapTime'");
    target.mLLPerformanceAverageLapTime = finder.castView(view, R.id.layout_performance_averagelaptime, "field 'mLLPerformanceAverageLapTime'");
    view = finder.findRequiredView(source, R.id.layout_performance_calories, "field 'mLLPerformanceCalories'");
    target.mLLPerformanceCalories = finder.castView(view, R.id.layout_performance_calories, "field 'mLLPerformanceCalories'");
    view = finder.findRequiredView(source, R.id.layout_performance_distance, "field 'mLLPerformanceDistance'");
    target.mLLPerformanceDistance = finder.castView(view, R.id.layout_performance_distance, "field 'mLLPerformanceDistance'");
    view = finder.findRequiredView(source, R.id.layout_performance_swimtime, "field 'mLLPerformanceSwimTime'");
    target.mLLPerformanceSwimTime = finder.castView(view, R.id.layout_performance_swimtime, "field 'mLLPerformanceSwimTime'");
    // The prev/next buttons and their images are shown or hidden in pairs by initDateSwitch, so
    // both members of each pair must be bound.
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
    // The fragment's root container is later used as the anchor view for the stroke-type popup.
    view = finder.findRequiredView(source, R.id.main_swim_fragment, "field 'mRLMainSwim'");
    target.mRLMainSwim = finder.castView(view, R.id.main_swim_fragment, "field 'mRLMainSwim'");
    view = finder.findRequiredView(source, R.id.rl_performance_menu, "field 'mRLPerformanceMenu'");
    target.mRLPerformanceMenu = finder.castView(view, R.id.rl_performance_menu, "field 'mRLPerformanceMenu'");
    // The list view and the lap-info button feed the per-stroke view: the list gets a
    // SwimListAdapter, and the button opens the lap list screen.
    view = finder.findRequiredView(source, R.id.list_view_swimtype, "field 'mLVSwimType'");
    target.mLVSwimType = finder.castView(view, R.id.list_view_swimtype, "field 'mLVSwimType'");
    view = finder.findRequiredView(source, R.id.btn_lap_info, "field 'mBtnLapInfo'");
    target.mBtnLapInfo = finder.castView(view, R.id.btn_lap_info, "field 'mBtnLapInfo'");
    // The last six text views show the per-stroke summary written by swimMenuItemChange.
    view = finder.findRequiredView(source, R.id.text_periodtime, "field 'mTextPeriodTime'");
    target.mTextPeriodTime = finder.castView(view, R.id.text_periodtime, "field 'mTextPeriodTime'");
    view = finder.findRequiredView(source, R.id.text_lapcount, "field 'mTextLapCount'");
    target.mTextLapCount = finder.castView(view, R.id.text_lapcount, "field 'mTextLapCount'");
    view = finder.findRequiredView(source, R.id.text_stroke, "field 'mTextStroke'");
    target.mTextStroke = finder.castView(view, R.id.text_stroke, "field 'mTextStroke'");
    view = finder.findRequiredView(source, R.id.text_calories, "field 'mTextCalories'");
    target.mTextCalories = finder.castView(view, R.id.text_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_distance, "field 'mTextDistance'");
    target.mTextDistance = finder.castView(view, R.id.text_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_swimtime, "field 'mTextSwimTime'");
    target.mTextSwimTime = finder.castView(view, R.id.text_swimtime, "field 'mTextSwimTime'");
  }

  /**
   * Nulls exactly the 40 fields that inject assigns, in the same order, so the fragment keeps no
   * reference to the old view tree; any fragment code that reads one of them after this gets null.
   */
  @Override public void reset(T target) {
    target.mViewDatePicker = null;
    target.mChart = null;
    target.mTextChartTitle = null;
    target.mTextPerformanceRemark = null;
    target.mLLPerformanceContentSwim = null;
    target.mLLSwimTypeContent = null;
    target.mTextPerformanceLapCountContent = null;
    target.mTextPerformanceStrokeContent = null;
    target.mTextPerformanceAverageLapTimeContent = null;
    target.mTextPerformanceSwimTimeContent = null;
    target.mTextPerformanceCaloriesContent = null;
    target.mTextPerformanceDistanceContent = null;
    target.mTextBestPerformanceLapCountDate = null;
    target.mTextBestPerformanceLapCount = null;
    target.mTextBestPerformanceAverageLapTimeDate = null;
    target.mTextBestPerformanceAverageLapTime = null;
    target.mTextBestPerformanceCaloriesDate = null;
    target.mTextBestPerformanceCalories = null;
    target.mTextBestPerformanceSwimTimeDate = null;
    target.mTextBestPerformanceSwimTime = null;
    target.mLLPerformanceLapCount = null;
    target.mLLPerformanceStroke = null;
    target.mLLPerformanceAverageLapTime = null;
    target.mLLPerformanceCalories = null;
    target.mLLPerformanceDistance = null;
    target.mLLPerformanceSwimTime = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
    target.mRLMainSwim = null;
    target.mRLPerformanceMenu = null;
    target.mLVSwimType = null;
    target.mBtnLapInfo = null;
    target.mTextPeriodTime = null;
    target.mTextLapCount = null;
    target.mTextStroke = null;
    target.mTextCalories = null;
    target.mTextDistance = null;
    target.mTextSwimTime = null;
  }
}
