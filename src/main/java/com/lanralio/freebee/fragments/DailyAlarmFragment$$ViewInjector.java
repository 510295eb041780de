/*
 * Binds the daily alarm list fragment's ListView field and sends clicks on the reminder button to
 * setGoalOnClick through a debouncing listener. reset clears only the list field.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class DailyAlarmFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.DailyAlarmFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list_display, "field 'list_display'");
    target.list_display = finder.castView(view, R.id.layout_list_display, "field 'list_display'");
    // The reminder button is looked up only for its listener and has no field.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setGoalOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.setGoalOnClick();
      }
    });
  }

  @Override public void reset(T target) {
    target.list_display = null;
  }
}
