/*
 * Binds the sleep screen's views to the fields of a MainSleepFragment and later clears them.
 * inject looks up each of the fifteen views by resource id in the given source through
 * ButterKnife's Finder. It casts each view to the field's declared type and stores it on the
 * target. reset sets the same fifteen fields back to null. inject must run before the fragment
 * touches any of these fields, and after reset they stay null until the next inject.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.RoundProgressView;
import com.github.mikephil.charting.charts.BarChart;

/**
 * Generic over the fragment type, so the same injector serves MainSleepFragment and any subclass.
 * It assigns the target's fields directly, so they must stay visible to this package.
 */
public class MainSleepFragment$$ViewInjector<T extends MainSleepFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever the Finder searches, here the inflated root view passed to
   * ButterKnife.inject. The single local view is reused for every lookup.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when an id is absent. The quoted field
    // description goes into that failure's message, so each of these ids must exist in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mDatePicker'");
    // castView reports a type mismatch with the same id and description, so changing a widget's
    // class in the layout also means changing the field type.
    target.mDatePicker = (CalendarPickerHorView) finder.castView(view, R.id.view_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mChart'");
    target.mChart = (BarChart) finder.castView(view, R.id.barChart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.text_performance_sleep_time, "field 'mTextSleepTime'");
    target.mTextSleepTime = (TextView) finder.castView(view, R.id.text_performance_sleep_time, "field 'mTextSleepTime'");
    view = finder.findRequiredView(source, R.id.text_performance_deep_sleep, "field 'mTextDeepSleep'");
    target.mTextDeepSleep = (TextView) finder.castView(view, R.id.text_performance_deep_sleep, "field 'mTextDeepSleep'");
    view = finder.findRequiredView(source, R.id.text_performance_awakended, "field 'mTextAwakended'");
    target.mTextAwakended = (TextView) finder.castView(view, R.id.text_performance_awakended, "field 'mTextAwakended'");
    view = finder.findRequiredView(source, R.id.text_performance_awakened_time, "field 'mTextAwakenedTime'");
    target.mTextAwakenedTime = (TextView) finder.castView(view, R.id.text_performance_awakened_time, "field 'mTextAwakenedTime'");
    view = finder.findRequiredView(source, R.id.roundProgressView_sleep_time, "field 'rpSleepTime'");
    target.rpSleepTime = (RoundProgressView) finder.castView(view, R.id.roundProgressView_sleep_time, "field 'rpSleepTime'");
    view = finder.findRequiredView(source, R.id.roundProgressView_deep_sleep, "field 'rpDeepSleep'");
    target.rpDeepSleep = (RoundProgressView) finder.castView(view, R.id.roundProgressView_deep_sleep, "field 'rpDeepSleep'");
    view = finder.findRequiredView(source, R.id.imagev_evaluate_type, "field 'imagevEvaluateType'");
    target.imagevEvaluateType = (ImageView) finder.castView(view, R.id.imagev_evaluate_type, "field 'imagevEvaluateType'");
    view = finder.findRequiredView(source, R.id.text_evaluate_type_remark, "field 'mTextEvaluateTypeRemark'");
    target.mTextEvaluateTypeRemark = (TextView) finder.castView(view, R.id.text_evaluate_type_remark, "field 'mTextEvaluateTypeRemark'");
    view = finder.findRequiredView(source, R.id.text_chart_title, "field 'mTextChartTitle'");
    target.mTextChartTitle = (TextView) finder.castView(view, R.id.text_chart_title, "field 'mTextChartTitle'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = (ImageView) finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = (ImageView) finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = (ImageButton) finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = (ImageButton) finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
  }

  /**
   * Nulling each field drops the fragment's references to the old view tree. Any use of these
   * fields before the next inject sees null.
   */
  @Override public void reset(T target) {
    target.mDatePicker = null;
    target.mChart = null;
    target.mTextSleepTime = null;
    target.mTextDeepSleep = null;
    target.mTextAwakended = null;
    target.mTextAwakenedTime = null;
    target.rpSleepTime = null;
    target.rpDeepSleep = null;
    target.imagevEvaluateType = null;
    target.mTextEvaluateTypeRemark = null;
    target.mTextChartTitle = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
  }
}
