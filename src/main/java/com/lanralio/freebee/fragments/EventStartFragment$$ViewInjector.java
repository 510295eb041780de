/*
 * Connects the views of EventStartFragment's inflated layout to the fragment's annotated fields,
 * following ButterKnife's Injector contract. ButterKnife.inject, called from the fragment's
 * onCreateView with the root view, finds this class by the fragment's class name and calls inject.
 * reset later clears the same 22 fields. Both methods write the fragment's fields directly, so
 * those fields must not be private.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class EventStartFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.EventStartFragment> implements ButterKnife.Injector<T> {

  /**
   * Each pair of lines looks up a view by id in source, which is the fragment's root view, and
   * then casts it to the type of the target field. findRequiredView throws when an id is absent
   * from the layout, so all 22 ids must exist in the inflated layout or injection stops at the
   * first missing one. The quoted text is the description ButterKnife uses in its error message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // view is scratch storage reused for every lookup. The order of the pairs only decides which
    // missing or mistyped view is reported first.
    view = finder.findRequiredView(source, R.id.rl_timer, "field 'RLTimer'");
    // castView takes its target type from the field, here RelativeLayout, so a view of another
    // class fails at this point and not later inside the fragment.
    target.RLTimer = finder.castView(view, R.id.rl_timer, "field 'RLTimer'");
    view = finder.findRequiredView(source, R.id.imageViewPic, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.imageViewPic, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.event_control_button, "field 'btnEvent'");
    target.btnEvent = finder.castView(view, R.id.event_control_button, "field 'btnEvent'");
    view = finder.findRequiredView(source, R.id.button_photo, "field 'btnPhoto'");
    target.btnPhoto = finder.castView(view, R.id.button_photo, "field 'btnPhoto'");
    view = finder.findRequiredView(source, R.id.textViewCountDown, "field 'tvCountDown'");
    target.tvCountDown = finder.castView(view, R.id.textViewCountDown, "field 'tvCountDown'");
    view = finder.findRequiredView(source, R.id.textViewPeriod, "field 'tvPeriod'");
    target.tvPeriod = finder.castView(view, R.id.textViewPeriod, "field 'tvPeriod'");
    view = finder.findRequiredView(source, R.id.textViewPeriodStart, "field 'tvPeriodStart'");
    target.tvPeriodStart = finder.castView(view, R.id.textViewPeriodStart, "field 'tvPeriodStart'");
    view = finder.findRequiredView(source, R.id.textViewPeriodEnd, "field 'tvPeriodEnd'");
    target.tvPeriodEnd = finder.castView(view, R.id.textViewPeriodEnd, "field 'tvPeriodEnd'");
    view = finder.findRequiredView(source, R.id.textViewDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.textViewDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.textViewTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.textViewTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.llSteps, "field 'llSteps'");
    target.llSteps = finder.castView(view, R.id.llSteps, "field 'llSteps'");
    view = finder.findRequiredView(source, R.id.llCal, "field 'llCal'");
    target.llCal = finder.castView(view, R.id.llCal, "field 'llCal'");
    view = finder.findRequiredView(source, R.id.llDistance, "field 'llDistance'");
    target.llDistance = finder.castView(view, R.id.llDistance, "field 'llDistance'");
    view = finder.findRequiredView(source, R.id.llBottom, "field 'llBottom'");
    target.llBottom = finder.castView(view, R.id.llBottom, "field 'llBottom'");
    view = finder.findRequiredView(source, R.id.llWalkTime, "field 'llWalkTime'");
    target.llWalkTime = finder.castView(view, R.id.llWalkTime, "field 'llWalkTime'");
    view = finder.findRequiredView(source, R.id.llUpperTime, "field 'llUpperTime'");
    target.llUpperTime = finder.castView(view, R.id.llUpperTime, "field 'llUpperTime'");
    view = finder.findRequiredView(source, R.id.TextViewSteps, "field 'tvSteps'");
    target.tvSteps = finder.castView(view, R.id.TextViewSteps, "field 'tvSteps'");
    view = finder.findRequiredView(source, R.id.TextViewCal, "field 'tvCal'");
    target.tvCal = finder.castView(view, R.id.TextViewCal, "field 'tvCal'");
    view = finder.findRequiredView(source, R.id.TextViewDistance, "field 'tvDistance'");
    target.tvDistance = finder.castView(view, R.id.TextViewDistance, "field 'tvDistance'");
    view = finder.findRequiredView(source, R.id.TextViewWalkTime, "field 'tvWalkTime'");
    target.tvWalkTime = finder.castView(view, R.id.TextViewWalkTime, "field 'tvWalkTime'");
    view = finder.findRequiredView(source, R.id.RLPic, "field 'RLPic'");
    target.RLPic = finder.castView(view, R.id.RLPic, "field 'RLPic'");
    view = finder.findRequiredView(source, R.id.textViewPowered, "field 'tvPowered'");
    target.tvPowered = finder.castView(view, R.id.textViewPowered, "field 'tvPowered'");
  }

  /**
   * Clears every reference that inject set, using the same field list, so the fragment stops
   * holding views of a layout it no longer shows. Until inject runs again, any use of these fields
   * in the fragment finds null.
   */
  @Override public void reset(T target) {
    target.RLTimer = null;
    target.ivPic = null;
    target.btnEvent = null;
    target.btnPhoto = null;
    target.tvCountDown = null;
    target.tvPeriod = null;
    target.tvPeriodStart = null;
    target.tvPeriodEnd = null;
    target.tvDate = null;
    target.tvTime = null;
    target.llSteps = null;
    target.llCal = null;
    target.llDistance = null;
    target.llBottom = null;
    target.llWalkTime = null;
    target.llUpperTime = null;
    target.tvSteps = null;
    target.tvCal = null;
    target.tvDistance = null;
    target.tvWalkTime = null;
    target.RLPic = null;
    target.tvPowered = null;
  }
}
