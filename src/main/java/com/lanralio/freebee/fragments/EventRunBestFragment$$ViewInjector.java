/*
 * Binds the views of an EventRunBestFragment layout to the fragment's annotated fields, and later
 * clears them. inject looks up each of thirteen views by resource id in the given source, casts it
 * to the field's declared type and stores it on the target. reset sets the same thirteen fields
 * back to null. The fragment calls ButterKnife.inject with its inflated root view, and that call
 * reaches inject here. The fields can be used only after that call and before any reset.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class EventRunBestFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.EventRunBestFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is fetched with findRequiredView and then narrowed with castView. The quoted string
   * names the target field, so a missing id or a view of the wrong class fails at once with a
   * message naming that field. Without it, the fragment would later meet a null or a bare cast
   * error. The order of the pairs does not matter, since each pair writes a separate field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_performance_run, "field 'mTextStep'");
    target.mTextStep = (TextView) finder.castView(view, R.id.text_performance_run, "field 'mTextStep'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = (TextView) finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = (TextView) finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = (TextView) finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_run_date, "field 'mTextBestStepDate'");
    target.mTextBestStepDate = (TextView) finder.castView(view, R.id.text_performance_run_date, "field 'mTextBestStepDate'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_calories_date, "field 'mTextBestCaloriesDate'");
    target.mTextBestCaloriesDate = (TextView) finder.castView(view, R.id.text_performance_calories_date, "field 'mTextBestCaloriesDate'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_distance_date, "field 'mTextBestDistanceDate'");
    target.mTextBestDistanceDate = (TextView) finder.castView(view, R.id.text_performance_distance_date, "field 'mTextBestDistanceDate'");
    view = (View) finder.findRequiredView(source, R.id.text_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    target.mTextBestActivityTimeDate = (TextView) finder.castView(view, R.id.text_performance_activitytime_date, "field 'mTextBestActivityTimeDate'");
    view = (View) finder.findRequiredView(source, R.id.imagev_event_pic, "field 'ivPic'");
    target.ivPic = (ImageView) finder.castView(view, R.id.imagev_event_pic, "field 'ivPic'");
    view = (View) finder.findRequiredView(source, R.id.btn_event_photo, "field 'btnPhoto'");
    target.btnPhoto = (Button) finder.castView(view, R.id.btn_event_photo, "field 'btnPhoto'");
    view = (View) finder.findRequiredView(source, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    target.mImgVPerformanceIcon = (ImageView) finder.castView(view, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
    view = (View) finder.findRequiredView(source, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    target.mTextPoweredbyRemark = (TextView) finder.castView(view, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
    view = (View) finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
    target.llEventShareContent = (LinearLayout) finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
  }

  /**
   * Drops every view reference taken by inject, so the target no longer holds views from a
   * discarded layout. After this, any use of these fields sees null until inject runs again.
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
