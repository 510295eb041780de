/*
 * Binds the run list fragment's single sticky-header list view from its layout; findRequiredView
 * fails at inject time if the id is absent, and reset clears the field.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RunBarFragment$$ViewInjector<T extends RunBarFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view_run_bar, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view_run_bar, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
