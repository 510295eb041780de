/*
 * Binds WalkGoalFragment's goal TextView and wires its two click handlers. A tap on the goal view
 * calls propertyFieldsOnClick with that view, and a tap on the set-goal button calls
 * setGoalOnClick. Both handlers are wrapped in ButterKnife's DebouncingOnClickListener, which
 * ignores a second click that arrives before the first has been handled.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class WalkGoalFragment$$ViewInjector<T extends WalkGoalFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view is both stored in the field and given the listener, so tapping the displayed
    // goal opens the picker.
    view = finder.findRequiredView(source, R.id.but_picker_walk_goal, "field 'but_picker_walk_goal' and method 'propertyFieldsOnClick'");
    target.but_picker_walk_goal = finder.castView(view, R.id.but_picker_walk_goal, "field 'but_picker_walk_goal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    // The set-goal button is looked up only to attach its listener, with no field.
    // findRequiredView still fails if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.but_set_goal, "method 'setGoalOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setGoalOnClick();
        }
      });
  }

  /**
   * Only the field is cleared; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.but_picker_walk_goal = null;
  }
}
