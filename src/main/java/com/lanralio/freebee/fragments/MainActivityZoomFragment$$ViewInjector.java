/*
 * Binds each view field of a MainActivityZoomFragment to the view with the matching layout id and
 * later clears those fields again. inject looks up every id with findRequiredView and then casts
 * the found view to the field's declared type with castView. reset sets the same fields to null so
 * the fragment stops holding views after they are released. The two methods have to cover the same
 * set of fields, so adding a bound field means editing both.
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
import com.github.mikephil.charting.charts.LineChart;

/**
 * The type bound lets one injector serve MainActivityZoomFragment and any subclass, because it
 * only writes fields declared on that class.
 */
public class MainActivityZoomFragment$$ViewInjector<T extends MainActivityZoomFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the object the Finder searches, such as the inflated root view. Every lookup here is
   * required: ButterKnife reports an error that names the quoted field when an id is missing, so
   * every id listed must exist in the layout the fragment inflates.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair reuses the local view: first the lookup by id, then the cast into the target
    // field. The quoted text is only the field name used in error messages.
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.roundProgressView_steps, "field 'mRoundProgressView4Steps'");
    target.mRoundProgressView4Steps = finder.castView(view, R.id.roundProgressView_steps, "field 'mRoundProgressView4Steps'");
    view = finder.findRequiredView(source, R.id.roundProgressView_run, "field 'mRoundProgressView4Run'");
    target.mRoundProgressView4Run = finder.castView(view, R.id.roundProgressView_run, "field 'mRoundProgressView4Run'");
    view = finder.findRequiredView(source, R.id.roundProgressView_swimtime, "field 'mRoundProgressView4Swim'");
    target.mRoundProgressView4Swim = finder.castView(view, R.id.roundProgressView_swimtime, "field 'mRoundProgressView4Swim'");
    view = finder.findRequiredView(source, R.id.roundProgressView_sleep, "field 'mRoundProgressView4Sleep'");
    target.mRoundProgressView4Sleep = finder.castView(view, R.id.roundProgressView_sleep, "field 'mRoundProgressView4Sleep'");
    view = finder.findRequiredView(source, R.id.text_steps_content, "field 'mTextStepsContent'");
    target.mTextStepsContent = finder.castView(view, R.id.text_steps_content, "field 'mTextStepsContent'");
    view = finder.findRequiredView(source, R.id.text_distance_content, "field 'mTextRunContent'");
    target.mTextRunContent = finder.castView(view, R.id.text_distance_content, "field 'mTextRunContent'");
    view = finder.findRequiredView(source, R.id.text_swimtime_content, "field 'mTextSwimContent'");
    target.mTextSwimContent = finder.castView(view, R.id.text_swimtime_content, "field 'mTextSwimContent'");
    // The id text_calories_content fills the field mTextSleepContent. The fragment writes the
    // sleep total into whatever view this id names.
    view = finder.findRequiredView(source, R.id.text_calories_content, "field 'mTextSleepContent'");
    target.mTextSleepContent = finder.castView(view, R.id.text_calories_content, "field 'mTextSleepContent'");
    view = finder.findRequiredView(source, R.id.steps_chart, "field 'mChartSteps'");
    target.mChartSteps = finder.castView(view, R.id.steps_chart, "field 'mChartSteps'");
    view = finder.findRequiredView(source, R.id.run_chart, "field 'mChartRun'");
    target.mChartRun = finder.castView(view, R.id.run_chart, "field 'mChartRun'");
    view = finder.findRequiredView(source, R.id.swimtime_chart, "field 'mChartSwim'");
    target.mChartSwim = finder.castView(view, R.id.swimtime_chart, "field 'mChartSwim'");
    view = finder.findRequiredView(source, R.id.sleep_chart, "field 'mChartSleep'");
    target.mChartSleep = finder.castView(view, R.id.sleep_chart, "field 'mChartSleep'");
    view = finder.findRequiredView(source, R.id.text_sleep_chart_title, "field 'mTextSleepChartTitle'");
    target.mTextSleepChartTitle = finder.castView(view, R.id.text_sleep_chart_title, "field 'mTextSleepChartTitle'");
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
   * After this runs, fragment code that touches any of these fields sees null, so it must not run
   * before views are injected again.
   */
  @Override public void reset(T target) {
    target.mDatePicker = null;
    target.mRoundProgressView4Steps = null;
    target.mRoundProgressView4Run = null;
    target.mRoundProgressView4Swim = null;
    target.mRoundProgressView4Sleep = null;
    target.mTextStepsContent = null;
    target.mTextRunContent = null;
    target.mTextSwimContent = null;
    target.mTextSleepContent = null;
    target.mChartSteps = null;
    target.mChartRun = null;
    target.mChartSwim = null;
    target.mChartSleep = null;
    target.mTextSleepChartTitle = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
  }
}
