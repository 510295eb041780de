/*
 * Binds ScheduleAlarmEditFragment's views after inflation: the title EditText and the time and
 * date labels are stored in fields. The time label, date label and set-reminder button all get
 * debouncing listeners that call the single setViewOnClick handler, which switches on the view id.
 * reset nulls the three stored fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class ScheduleAlarmEditFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.ScheduleAlarmEditFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title field gets no listener and is only read when the alarm is saved.
    view = finder.findRequiredView(source, R.id.edit_title, "field 'editTittle'");
    target.editTittle = (EditText) finder.castView(view, R.id.edit_title, "field 'editTittle'");
    view = finder.findRequiredView(source, R.id.but_picker_time, "field 'mTimePicker' and method 'setViewOnClick'");
    target.mTimePicker = (TextView) finder.castView(view, R.id.but_picker_time, "field 'mTimePicker'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.setViewOnClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_date, "field 'mDatePicker' and method 'setViewOnClick'");
    target.mDatePicker = (TextView) finder.castView(view, R.id.but_picker_date, "field 'mDatePicker'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.setViewOnClick(view);
        }
      });
    // This button is only wired to the shared handler and is not stored, so reset leaves it alone.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setViewOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.setViewOnClick(view);
        }
      });
  }

  @Override public void reset(T target) {
    target.editTittle = null;
    target.mTimePicker = null;
    target.mDatePicker = null;
  }
}
