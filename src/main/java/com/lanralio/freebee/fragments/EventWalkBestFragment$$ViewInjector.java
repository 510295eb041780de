/*
 * Copies views out of the fragment's inflated layout into the matching fields of
 * EventWalkBestFragment, and later clears them. inject looks up each of the thirteen ids in source
 * and assigns the cast result to a field. reset sets the same thirteen fields back to null.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

// Generated code from Butter Knife. Do not modify!
public class EventWalkBestFragment$$ViewInjector<T extends EventWalkBestFragment> implements ButterKnife.Injector<T> {
  /**
   * One local view is reused for each lookup. A lookup goes through findRequiredView and then
   * castView, and both get the field's description so that an error can name the field that
   * failed. source is whatever root was handed to the injector, which here is the rootView that
   * EventWalkBestFragment.onCreateView passes to ButterKnife.inject.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception that names mTextStep if R.id.text_performance_step
    // is missing from source. So a layout that lacks any of these ids makes injection fail here
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.text_performance_step, "field 'mTextStep'");
    target.mTextStep = finder.castView(view, R.id.text_performance_step, "field 'mTextStep'");
    view = finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    view = finder.findRequiredView(source, R.id.text_performance_step_date, "field 'mTextBestStepDate'");
    target.mTextBestStepDate = finder.castView(view, R.id.text_performance_step_date, "field 'mTextBestStepDate'");
    view = finder.findRequiredView(source, R.id.text_performance_calories_date, "field 'mTextBestCaloriesDate'");
    target.mTextBestCaloriesDate = finder.castView(view, R.id.text_performance_calories_date, "field 'mTextBestCaloriesDate'");
    view = finder.findRequiredView(source, R.id.text_performance_distance_date, "field 'mTextBestDistanceDate'");
    target.mTextBestDistanceDate = finder.castView(view, R.id.text_performance_distance_date, "field 'mTextBestDistanceDate'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    target.mTextBestActivityTimeDate = finder.castView(view, R.id.text_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    view = finder.findRequiredView(source, R.id.imagev_event_pic, "field 'ivPic'");
    // castView converts to the declared field type, ImageView for ivPic. If the layout puts a
    // different widget type under this id, the cast fails.
    target.ivPic = finder.castView(view, R.id.imagev_event_pic, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.btn_event_photo, "field 'btnPhoto'");
    target.btnPhoto = finder.castView(view, R.id.btn_event_photo, "field 'btnPhoto'");
    view = finder.findRequiredView(source, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    target.mImgVPerformanceIcon = finder.castView(view, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    view = finder.findRequiredView(source, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    target.mTextPoweredbyRemark = finder.castView(view, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    view = finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
    target.llEventShareContent = finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
  }

  /**
   * Clears the same thirteen fields that inject assigns, so the fragment holds no references into
   * the view hierarchy after reset.
   */
  @Override public void reset(T target) {
    target.mTextStep = null;
    target.mTextCalories = null;
    target.mTextDistance = null;
    target.mTextActivityTime = null;
    target.mTextBestStepDate = null;
    target.mTextBestCaloriesDate = null;
    target.mTextBestDistanceDate = null;
    target.mTextBestActivityTimeDate = null;
    target.ivPic = null;
    target.btnPhoto = null;
    target.mImgVPerformanceIcon = null;
    target.mTextPoweredbyRemark = null;
    target.llEventShareContent = null;
  }
}
