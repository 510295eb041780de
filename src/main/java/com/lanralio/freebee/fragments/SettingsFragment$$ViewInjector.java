/*
 * Binds the settings screen's list view and version label to a SettingsFragment's fields by id,
 * failing when either view is absent, and nulls both in reset.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.textViewVersion, "field 'tvVersion'");
    target.tvVersion = (TextView) finder.castView(view, R.id.textViewVersion, "field 'tvVersion'");
  }

  /**
   * Clears both references so the fragment no longer holds onto the views.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.tvVersion = null;
  }
}
