/*
 * Binds SwimReminderFragment's views and click handlers. Each of the three picker texts is looked
 * up, cast into its field and given a debouncing listener that passes the clicked view to
 * propertyFieldsOnClick, so that method tells them apart by id. The set-reminder button only gets
 * a listener that calls setReminderOnClick. reset clears the three fields but leaves the listeners
 * on the views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class SwimReminderFragment$$ViewInjector<T extends SwimReminderFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, naming both the field and the
    // method in its message.
    view = finder.findRequiredView(source, R.id.but_picker_lap, "field 'but_picker_lap' and method 'propertyFieldsOnClick'");
    target.but_picker_lap = finder.castView(view, R.id.but_picker_lap, "field 'but_picker_lap'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_distance, "field 'but_picker_distance' and method 'propertyFieldsOnClick'");
    target.but_picker_distance = finder.castView(view, R.id.but_picker_distance, "field 'but_picker_distance'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_set_time, "field 'but_picker_time' and method 'propertyFieldsOnClick'");
    target.but_picker_time = finder.castView(view, R.id.but_picker_set_time, "field 'but_picker_time'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    // This button has no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setReminderOnClick'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setReminderOnClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.but_picker_lap = null;
    target.but_picker_distance = null;
    target.but_picker_time = null;
  }
}
