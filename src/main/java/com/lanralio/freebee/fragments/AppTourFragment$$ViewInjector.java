/*
 * Binds AppTourFragment's pager, page indicator and image button by resource id from the given
 * source; reset nulls all three fields again.
 */
package com.lanralio.freebee.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.viewpagerindicator.CirclePageIndicator;

public class AppTourFragment$$ViewInjector<T extends com.lanralio.freebee.fragments.AppTourFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager_tour, "field 'mPagerMain'");
    target.mPagerMain = finder.castView(view, R.id.pager_tour, "field 'mPagerMain'");
    view = finder.findRequiredView(source, R.id.indicator_pager, "field 'mIndicatorPager'");
    target.mIndicatorPager = finder.castView(view, R.id.indicator_pager, "field 'mIndicatorPager'");
    // The button with id buttonBackBig is bound to the field named mBtnMenu.
    view = finder.findRequiredView(source, R.id.buttonBackBig, "field 'mBtnMenu'");
    target.mBtnMenu = finder.castView(view, R.id.buttonBackBig, "field 'mBtnMenu'");
  }

  @Override public void reset(T target) {
    target.mPagerMain = null;
    target.mIndicatorPager = null;
    target.mBtnMenu = null;
  }
}
