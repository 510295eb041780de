/*
 * Binds the walk fragment's views. inject looks up eight view ids in source and casts each found
 * view into the matching field of the target. reset sets the same eight fields back to null.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class MainWalkOrgFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.MainWalkOrgFragment> implements ButterKnife.Injector<T> {

  /**
   * Each view is looked up by id in source. findRequiredView fails when the id is absent, and its
   * error message reports the quoted field name. castView then converts the found view to the
   * field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surface_circle_canvas, "field 'mCircleAnimator'");
    target.mCircleAnimator = finder.castView(view, R.id.surface_circle_canvas, "field 'mCircleAnimator'");
    view = finder.findRequiredView(source, R.id.view_date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, R.id.view_date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, R.id.text_walk_steps_value, "field 'mTextWalkValue'");
    target.mTextWalkValue = finder.castView(view, R.id.text_walk_steps_value, "field 'mTextWalkValue'");
    view = finder.findRequiredView(source, R.id.text_walk_steps_goal, "field 'mTextWalkGoal'");
    target.mTextWalkGoal = finder.castView(view, R.id.text_walk_steps_goal, "field 'mTextWalkGoal'");
    view = finder.findRequiredView(source, R.id.text_value_percent, "field 'mTextWalkPercent'");
    target.mTextWalkPercent = finder.castView(view, R.id.text_value_percent, "field 'mTextWalkPercent'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.barChart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.textViewBattery, "field 'mTextBattery'");
    target.mTextBattery = finder.castView(view, R.id.textViewBattery, "field 'mTextBattery'");
    view = finder.findRequiredView(source, R.id.imageViewBattery, "field 'mImageBattery'");
    target.mImageBattery = finder.castView(view, R.id.imageViewBattery, "field 'mImageBattery'");
  }

  /**
   * Clears exactly the fields that inject fills, so the target keeps no reference to the old views
   * after this runs.
   */
  @Override public void reset(T target) {
    target.mCircleAnimator = null;
    target.mDatePicker = null;
    target.mTextWalkValue = null;
    target.mTextWalkGoal = null;
    target.mTextWalkPercent = null;
    target.mChart = null;
    target.mTextBattery = null;
    target.mImageBattery = null;
  }
}
