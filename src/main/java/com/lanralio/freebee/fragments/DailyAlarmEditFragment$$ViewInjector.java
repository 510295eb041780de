/*
 * Binds the daily alarm edit fragment's views from a layout source. Each required view is looked
 * up by id, cast into the matching field, and the time label and reminder button are wired to
 * propertyFieldsOnClick through debouncing listeners. reset clears the three view fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.linearListLayout.MyLinearLayoutForListView;

public class DailyAlarmEditFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.DailyAlarmEditFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_week_date, "field 'list_week_date'");
    target.list_week_date = finder.castView(view, R.id.list_week_date, "field 'list_week_date'");
    view = finder.findRequiredView(source, R.id.btnRepeat, "field 'btnRepeat'");
    target.btnRepeat = finder.castView(view, R.id.btnRepeat, "field 'btnRepeat'");
    // The time label is looked up once and used twice: it fills mTimePicker and also gets the
    // click listener, so its description names both uses.
    view = finder.findRequiredView(source, R.id.but_picker_time, "field 'mTimePicker' and method 'propertyFieldsOnClick'");
    target.mTimePicker = finder.castView(view, R.id.but_picker_time, "field 'mTimePicker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.propertyFieldsOnClick(p0);
      }
    });
    // The reminder button has no field in the fragment; it is looked up only so its clicks reach
    // the same handler, which tells the two buttons apart by view id.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'propertyFieldsOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.propertyFieldsOnClick(p0);
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners set in inject are left on the views.
   */
  @Override public void reset(T target) {
    target.list_week_date = null;
    target.btnRepeat = null;
    target.mTimePicker = null;
  }
}
