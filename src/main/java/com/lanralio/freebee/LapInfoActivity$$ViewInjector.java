/*
 * Binds LapInfoActivity's list view and close button to the views with those ids in the given
 * source, casting each to its field type, and nulls both fields on reset.
 */
package com.lanralio.freebee;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

public class LapInfoActivity$$ViewInjector<T extends LapInfoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListScannedDevice'");
    target.mListScannedDevice = finder.castView(view, R.id.list_view, "field 'mListScannedDevice'");
    view = (View) finder.findRequiredView(source, R.id.button_close, "field 'mBtnClose'");
    target.mBtnClose = finder.castView(view, R.id.button_close, "field 'mBtnClose'");
  }

  @Override public void reset(T target) {
    target.mListScannedDevice = null;
    target.mBtnClose = null;
  }
}
