/*
 * Wires DisplaySettingFragment's views for ButterKnife. inject finds the required list view and
 * stores it in the fragment's list_display field, then gives the set button a debounced click
 * listener that calls setGoalOnClick. reset clears only that list field.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class DisplaySettingFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.DisplaySettingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.layout_list_display, "field 'list_display'");
    target.list_display = (ListView) finder.castView(view, R.id.layout_list_display, "field 'list_display'");
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setGoalOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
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
