/*
 * Binds the views of an EventSwimFragment layout to that fragment's fields, and clears those
 * fields again, for ButterKnife. ButterKnife calls inject with a Finder and the source to search
 * once the layout exists; here the source is the fragment's inflated root view. It calls reset
 * when the bindings should be dropped. Each binding looks up a view by resource id, casts it to
 * the field's declared type, and writes it straight into a package-visible field of the target.
 * That direct write is why the fragment's fields cannot be private. inject and reset cover the
 * same seventeen fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

/**
 * The type bound lets one injector serve EventSwimFragment or any subclass, because every
 * assignment needs only the fields EventSwimFragment declares.
 */
public class EventSwimFragment$$ViewInjector<T extends EventSwimFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is found first and cast second. findRequiredView throws an exception naming the
   * quoted field when the id is absent from source, so a layout that lacks any of these ids makes
   * onCreateView throw instead of leaving a null field. The quoted string only feeds those error
   * messages.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // One scratch variable is reused for every lookup and holds the untyped view only until it is
    // cast into its field.
    View view;
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker'");
    target.mViewDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mViewDatePicker'");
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
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
    view = finder.findRequiredView(source, R.id.imagev_event_pic, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.imagev_event_pic, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.btn_event_photo, "field 'btnPhoto'");
    target.btnPhoto = finder.castView(view, R.id.btn_event_photo, "field 'btnPhoto'");
    view = finder.findRequiredView(source, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    target.mImgVPerformanceIcon = finder.castView(view, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    view = finder.findRequiredView(source, R.id.text_event_date_remark, "field 'mTextDateRemark'");
    target.mTextDateRemark = finder.castView(view, R.id.text_event_date_remark, "field 'mTextDateRemark'");
    view = finder.findRequiredView(source, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    target.mTextPoweredbyRemark = finder.castView(view, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    // The share container is the view that is later captured into a JPEG, so this id must resolve
    // to a LinearLayout or castView fails.
    view = finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
    target.llEventShareContent = finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
  }

  /**
   * Sets every field that inject filled back to null, so the fragment stops holding the old view
   * tree. Any fragment code that touches these fields after reset gets null.
   */
  @Override public void reset(T target) {
    target.mViewDatePicker = null;
    target.mTextPerformanceLapCountContent = null;
    target.mTextPerformanceStrokeContent = null;
    target.mTextPerformanceAverageLapTimeContent = null;
    target.mTextPerformanceSwimTimeContent = null;
    target.mTextPerformanceCaloriesContent = null;
    target.mTextPerformanceDistanceContent = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
    target.ivPic = null;
    target.btnPhoto = null;
    target.mImgVPerformanceIcon = null;
    target.mTextDateRemark = null;
    target.mTextPoweredbyRemark = null;
    target.llEventShareContent = null;
  }
}
