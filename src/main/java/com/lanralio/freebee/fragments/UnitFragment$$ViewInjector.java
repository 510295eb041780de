/*
 * Binds a UnitFragment's three views from an inflated source by id. For each field, the view is
 * looked up as required, cast to the field's type and stored on the target. reset clears the same
 * three fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class UnitFragment$$ViewInjector<T extends UnitFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seg_button_hour, "field 'mSegButHour'");
    target.mSegButHour = finder.castView(view, R.id.seg_button_hour, "field 'mSegButHour'");
    view = finder.findRequiredView(source, R.id.seg_button_unit, "field 'mSegButUnit'");
    target.mSegButUnit = finder.castView(view, R.id.seg_button_unit, "field 'mSegButUnit'");
    view = finder.findRequiredView(source, R.id.but_moving, "field 'mButMoving'");
    target.mButMoving = finder.castView(view, R.id.but_moving, "field 'mButMoving'");
  }

  /**
   * Drops every reference that inject stored, so the target no longer holds views from the old
   * layout.
   */
  @Override public void reset(T target) {
    target.mSegButHour = null;
    target.mSegButUnit = null;
    target.mButMoving = null;
  }
}
