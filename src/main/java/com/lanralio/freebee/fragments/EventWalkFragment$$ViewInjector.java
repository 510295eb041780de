/*
 * Connects each view field of EventWalkFragment to the view with the matching resource id inside
 * the given source. inject looks up the fifteen ids one at a time and casts each view to the type
 * of its field. reset later sets those same fields back to null. Each lookup goes through
 * ButterKnife's required-view path, so a missing id makes the lookup fail, and the quoted field
 * description names the field in the error message.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.CalendarPickerHorView;

/**
 * The type parameter lets the same injector bind any EventWalkFragment subclass, because the
 * fields are written through the parent's package-visible members.
 */
public class EventWalkFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.EventWalkFragment> implements ButterKnife.Injector<T> {
  /**
   * For each field, findRequiredView fetches the view by id and castView converts it to the
   * field's declared type. The single local view variable is reused between steps, so the order of
   * the pairs does not matter.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mViewDatePicker'");
    target.mViewDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mViewDatePicker'");
    view = finder.findRequiredView(source, R.id.text_performance_step, "field 'mTextStep'");
    target.mTextStep = finder.castView(view, R.id.text_performance_step, "field 'mTextStep'");
    view = finder.findRequiredView(source, R.id.text_performance_calories, "field 'mTextCalories'");
    target.mTextCalories = finder.castView(view, R.id.text_performance_calories, "field 'mTextCalories'");
    view = finder.findRequiredView(source, R.id.text_performance_distance, "field 'mTextDistance'");
    target.mTextDistance = finder.castView(view, R.id.text_performance_distance, "field 'mTextDistance'");
    view = finder.findRequiredView(source, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
    target.mTextActivityTime = finder.castView(view, R.id.text_performance_activitytime, "field 'mTextActivityTime'");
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
    view = finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
    target.llEventShareContent = finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
  }

  /**
   * Clears exactly the fields that inject set. Once the view hierarchy is gone, the fragment then
   * holds no references to views, and any use of a field after this point sees null.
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
