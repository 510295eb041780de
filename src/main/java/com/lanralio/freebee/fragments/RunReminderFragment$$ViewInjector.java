/*
 * Binds RunReminderFragment's views once its layout is inflated. inject looks up each view by id,
 * stores the two picker labels in the fragment's fields and attaches debouncing click listeners
 * that forward to the fragment's handlers. reset clears the stored fields again.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class RunReminderFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.RunReminderFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in the error ButterKnife raises when a required view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.but_picker_distance, "field 'but_picker_distance' and method 'propertyFieldsOnClick'");
    target.but_picker_distance = (TextView) finder.castView(view, R.id.but_picker_distance, "field 'but_picker_distance'");
    // Both picker labels share one handler, and that handler tells them apart by the clicked
    // view's id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.propertyFieldsOnClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_set_time, "field 'but_picker_time' and method 'propertyFieldsOnClick'");
    target.but_picker_time = (TextView) finder.castView(view, R.id.but_picker_set_time, "field 'but_picker_time'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.propertyFieldsOnClick(view);
        }
      });
    // The set-reminder button is never stored in a field, so only its listener is wired and reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setReminderOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.setReminderOnClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.but_picker_distance = null;
    target.but_picker_time = null;
  }
}
