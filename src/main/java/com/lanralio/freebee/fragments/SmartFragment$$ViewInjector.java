/*
 * Binds the two views that SmartFragment uses: inject looks up text_more and icon2 in the source
 * and casts them into the target's fields, failing if either is absent, and reset nulls both
 * fields so the fragment stops holding those views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class SmartFragment$$ViewInjector<T extends SmartFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_more, "field 'textViewMore'");
    target.textViewMore = finder.castView(view, R.id.text_more, "field 'textViewMore'");
    view = finder.findRequiredView(source, R.id.icon2, "field 'imageViewIcon2'");
    target.imageViewIcon2 = finder.castView(view, R.id.icon2, "field 'imageViewIcon2'");
  }

  @Override public void reset(T target) {
    target.textViewMore = null;
    target.imageViewIcon2 = null;
  }
}
