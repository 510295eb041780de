/*
 * Assigns the fragment's ListView field from the view with id listView in the source, failing if
 * that view is missing; reset nulls the field again.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class ActivityFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.ActivityFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
