/*
 * Binds each view field of MainActivityFragment to the view with the matching resource id inside a
 * source, and clears those fields again. inject runs one lookup-then-cast pair per field, and
 * reset nulls the same 24 fields. inject must run after the fragment's layout is inflated and
 * before any field is read. reset is the counterpart for when those views are dropped.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

/**
 * The type bound on T lets this class assign the fragment's package-private view fields directly,
 * which is why it sits in the same package as the fragment.
 */
public class MainActivityFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.MainActivityFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the object the views are searched in, here the inflated root view. Every binding is
   * required, so a layout without one of these ids makes findRequiredView fail with an error
   * naming that field, and no later field gets bound.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries the found view into the cast on the
    // next line.
    View view;
    // The quoted field description is used only to word the error if the id is missing or the cast
    // fails.
    view = finder.findRequiredView(source, R.id.v_circle_activity, "field 'mCircleActivity'");
    // castView converts the plain View to the declared type of the target field, such as
    // CircleActivityView here or TextView further down.
    target.mCircleActivity = finder.castView(view, R.id.v_circle_activity, "field 'mCircleActivity'");
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.text_value_percent, "field 'mTextTotalPercent'");
    target.mTextTotalPercent = finder.castView(view, R.id.text_value_percent, "field 'mTextTotalPercent'");
    view = finder.findRequiredView(source, R.id.textViewBattery, "field 'mTextBattery'");
    target.mTextBattery = finder.castView(view, R.id.textViewBattery, "field 'mTextBattery'");
    view = finder.findRequiredView(source, R.id.imageViewBattery, "field 'mImageBattery'");
    target.mImageBattery = finder.castView(view, R.id.imageViewBattery, "field 'mImageBattery'");
    view = finder.findRequiredView(source, R.id.img_evaluate_star, "field 'mImageEvaluateStar'");
    target.mImageEvaluateStar = finder.castView(view, R.id.img_evaluate_star, "field 'mImageEvaluateStar'");
    view = finder.findRequiredView(source, R.id.text_evaluate_remark, "field 'mTextEvaluateRemark'");
    target.mTextEvaluateRemark = finder.castView(view, R.id.text_evaluate_remark, "field 'mTextEvaluateRemark'");
    view = finder.findRequiredView(source, R.id.text_evaluate_subRemark, "field 'mTextEvaluateSubRemark'");
    target.mTextEvaluateSubRemark = finder.castView(view, R.id.text_evaluate_subRemark, "field 'mTextEvaluateSubRemark'");
    view = finder.findRequiredView(source, R.id.roundProgressView_steps, "field 'mRoundProgressView4Steps'");
    target.mRoundProgressView4Steps = finder.castView(view, R.id.roundProgressView_steps, "field 'mRoundProgressView4Steps'");
    view = finder.findRequiredView(source, R.id.roundProgressView_run, "field 'mRoundProgressView4Run'");
    target.mRoundProgressView4Run = finder.castView(view, R.id.roundProgressView_run, "field 'mRoundProgressView4Run'");
    view = finder.findRequiredView(source, R.id.roundProgressView_swim, "field 'mRoundProgressView4Swim'");
    target.mRoundProgressView4Swim = finder.castView(view, R.id.roundProgressView_swim, "field 'mRoundProgressView4Swim'");
    view = finder.findRequiredView(source, R.id.roundProgressView_sleep, "field 'mRoundProgressView4Sleep'");
    target.mRoundProgressView4Sleep = finder.castView(view, R.id.roundProgressView_sleep, "field 'mRoundProgressView4Sleep'");
    view = finder.findRequiredView(source, R.id.text_steps_content, "field 'mTextStepsContent'");
    target.mTextStepsContent = finder.castView(view, R.id.text_steps_content, "field 'mTextStepsContent'");
    view = finder.findRequiredView(source, R.id.text_distance_content, "field 'mTextRunContent'");
    target.mTextRunContent = finder.castView(view, R.id.text_distance_content, "field 'mTextRunContent'");
    view = finder.findRequiredView(source, R.id.text_swim_content, "field 'mTextSwimContent'");
    target.mTextSwimContent = finder.castView(view, R.id.text_swim_content, "field 'mTextSwimContent'");
    view = finder.findRequiredView(source, R.id.text_calories_content, "field 'mTextSleepContent'");
    target.mTextSleepContent = finder.castView(view, R.id.text_calories_content, "field 'mTextSleepContent'");
    view = finder.findRequiredView(source, R.id.layout_evaluate_steps, "field 'llEvaluateSteps'");
    target.llEvaluateSteps = finder.castView(view, R.id.layout_evaluate_steps, "field 'llEvaluateSteps'");
    view = finder.findRequiredView(source, R.id.layout_evaluate_run, "field 'llEvaluateRun'");
    target.llEvaluateRun = finder.castView(view, R.id.layout_evaluate_run, "field 'llEvaluateRun'");
    view = finder.findRequiredView(source, R.id.layout_evaluate_swim, "field 'llEvaluateSwim'");
    target.llEvaluateSwim = finder.castView(view, R.id.layout_evaluate_swim, "field 'llEvaluateSwim'");
    view = finder.findRequiredView(source, R.id.layout_evaluate_sleep, "field 'llEvaluateSleep'");
    target.llEvaluateSleep = finder.castView(view, R.id.layout_evaluate_sleep, "field 'llEvaluateSleep'");
    // The date arrows are bound as two pairs, a button and an image for each direction, because
    // the fragment shows and hides each pair together.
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
   * Drops every bound view reference so the fragment no longer holds views after they are
   * discarded. No click listeners or other state on the views are touched, so a fresh inject is
   * needed before the fields are used again.
   */
  @Override public void reset(T target) {
    target.mCircleActivity = null;
    target.mDatePicker = null;
    target.mTextTotalPercent = null;
    target.mTextBattery = null;
    target.mImageBattery = null;
    target.mImageEvaluateStar = null;
    target.mTextEvaluateRemark = null;
    target.mTextEvaluateSubRemark = null;
    target.mRoundProgressView4Steps = null;
    target.mRoundProgressView4Run = null;
    target.mRoundProgressView4Swim = null;
    target.mRoundProgressView4Sleep = null;
    target.mTextStepsContent = null;
    target.mTextRunContent = null;
    target.mTextSwimContent = null;
    target.mTextSleepContent = null;
    target.llEvaluateSteps = null;
    target.llEvaluateRun = null;
    target.llEvaluateSwim = null;
    target.llEvaluateSleep = null;
    target.mImgBtnPrevDate = null;
    target.mImgBtnNextDate = null;
    target.mImgVNextDate = null;
    target.mImgVPrevDate = null;
  }
}
