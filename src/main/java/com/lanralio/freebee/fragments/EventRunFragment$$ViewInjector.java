/*
 * Binds the fifteen view fields of the run-event fragment to views found by resource id, and later
 * clears them. inject asks the ButterKnife Finder for each required view in the given source,
 * casts it to the field's declared widget type and stores it on the target. reset sets the same
 * fields back to null. Any fragment code that reads these fields must run after inject and before
 * reset, because outside that window they are null.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class EventRunFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.EventRunFragment> implements ButterKnife.Injector<T> {
  /**
   * The single local view is reused for each pair of steps: the first call finds the view, the
   * second casts it. The quoted field name is passed along so that a missing id or a wrong type
   * can be reported against the field it was meant for.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker'");
    target.mViewDatePicker = (com.lanralio.freebee.views.CalendarPickerHorView) finder.castView(view, R.id.view_date_picker, "field 'mViewDatePicker'");
    // The id text_performance_run is bound to mTextStep, so the steps label sits under a run-named
    // id in the layout.
    view = finder.findRequiredView(source, R.id.text_performance_run, "field 'mTextStep'");
    target.mTextStep = (android.widget.TextView) finder.castView(view, R.id.text_performance_run, "field 'mTextStep'");
    view = finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = (android.widget.TextView) finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = (android.widget.TextView) finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = (android.widget.TextView) finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    target.mImgBtnPrevDate = (android.widget.ImageButton) finder.castView(view, R.id.but_prev_date, "field 'mImgBtnPrevDate'");
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'mImgBtnNextDate'");
    target.mImgBtnNextDate = (android.widget.ImageButton) finder.castView(view, R.id.but_next_date, "field 'mImgBtnNextDate'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'mImgVNextDate'");
    target.mImgVNextDate = (android.widget.ImageView) finder.castView(view, R.id.img_next_date, "field 'mImgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'mImgVPrevDate'");
    target.mImgVPrevDate = (android.widget.ImageView) finder.castView(view, R.id.img_prev_date, "field 'mImgVPrevDate'");
    view = finder.findRequiredView(source, R.id.imagev_event_pic, "field 'ivPic'");
    target.ivPic = (android.widget.ImageView) finder.castView(view, R.id.imagev_event_pic, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.btn_event_photo, "field 'btnPhoto'");
    target.btnPhoto = (android.widget.Button) finder.castView(view, R.id.btn_event_photo, "field 'btnPhoto'");
    view = finder.findRequiredView(source, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    target.mImgVPerformanceIcon = (android.widget.ImageView) finder.castView(view, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    view = finder.findRequiredView(source, R.id.text_event_date_remark, "field 'mTextDateRemark'");
    target.mTextDateRemark = (android.widget.TextView) finder.castView(view, R.id.text_event_date_remark, "field 'mTextDateRemark'");
    view = finder.findRequiredView(source, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    target.mTextPoweredbyRemark = (android.widget.TextView) finder.castView(view, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    view = finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
    target.llEventShareContent = (android.widget.LinearLayout) finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
  }

  /**
   * Nulls every field that inject assigned, so the target stops holding views from a layout that
   * is no longer used. Any field added to inject also needs a matching line here.
   */
  @Override public void reset(T target) {
    target.mViewDatePicker = null;
    target.mTextStep = null;
    target.mTextCalories = null;
    target.mTextDistance = null;
    target.mTextActivityTime = null;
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
