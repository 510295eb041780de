/*
 * Binds the views of MainActivity's layout to its fields and wires one click handler, then unbinds
 * them again. inject looks up each id in the given source through the ButterKnife finder, casts
 * the view to the field's type and stores it on the target. The top-bar collapse button also gets
 * a listener that calls collapseButOnClick. reset nulls every field that inject set, so the
 * activity must not read these fields before inject or after reset.
 */
package com.lanralio.freebee;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * T is bounded by MainActivity rather than fixed to it, so the same injector can fill the fields
 * of a MainActivity subclass.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
    /**
     * Every lookup here is required: findRequiredView throws when the id is absent from source,
     * and castView throws when the view is not of the field's type. The quoted description names
     * the field in that error. Assignments run in order, so a failure partway through leaves the
     * earlier fields already set. The finder decides how source is searched.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Scratch holder for the two views that are stored without a cast and need a second use
        // after the lookup.
        View view;
        // The id is passed to castView as well as to findRequiredView so a type mismatch can be
        // reported against the same id.
        target.mToolbarMain = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_main, "field 'mToolbarMain'"), R.id.toolbar_main, "field 'mToolbarMain'");
        target.mToolbarTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'"), R.id.toolbar_title, "field 'mToolbarTitle'");
        target.mImgTopBarSquare = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_top_square, "field 'mImgTopBarSquare'"), R.id.img_top_square, "field 'mImgTopBarSquare'");
        target.mImgTopBarCollapse = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_top_bar_collapse, "field 'mImgTopBarCollapse'"), R.id.img_top_bar_collapse, "field 'mImgTopBarCollapse'");
        // The description names both the field and the click method, because a missing view breaks
        // both bindings. The field is a plain View, so no cast is needed.
        view = (View) finder.findRequiredView(source, R.id.but_top_bar_collapse, "field 'mButTopBarCollapse' and method 'collapseButOnClick'");
        target.mButTopBarCollapse = view;
        // The debouncing listener drops further clicks until it re-enables itself on a later
        // main-thread pass, so a quick double tap reaches collapseButOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // target is declared final in the method signature so this anonymous listener can
                // capture it. The listener keeps the activity reachable for as long as the view
                // holds the listener.
                target.collapseButOnClick();
            }
        });
        target.mPagerMain = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager_main, "field 'mPagerMain'"), R.id.pager_main, "field 'mPagerMain'");
        target.mIndicatorPager = (CirclePageIndicator) finder.castView((View) finder.findRequiredView(source, R.id.indicator_pager, "field 'mIndicatorPager'"), R.id.indicator_pager, "field 'mIndicatorPager'");
        target.mFragmentHolder = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_main_fragment_holder, "field 'mFragmentHolder'"), R.id.layout_main_fragment_holder, "field 'mFragmentHolder'");
        target.mDrawer = (DrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.drawer_main, "field 'mDrawer'"), R.id.drawer_main, "field 'mDrawer'");
        // Like the collapse button, the drawer root is declared as a plain View and is stored
        // without castView.
        view = (View) finder.findRequiredView(source, R.id.layout_main_drawer, "field 'mDrawerLayoutRoot'");
        target.mDrawerLayoutRoot = view;
        target.mTextDrawerAccountName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_drawer_account_name, "field 'mTextDrawerAccountName'"), R.id.text_drawer_account_name, "field 'mTextDrawerAccountName'");
        target.mTextDrawerAccountEmail = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_drawer_account_email, "field 'mTextDrawerAccountEmail'"), R.id.text_drawer_account_email, "field 'mTextDrawerAccountEmail'");
        target.mImgDrawerProduct = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_drawer_product_img, "field 'mImgDrawerProduct'"), R.id.img_drawer_product_img, "field 'mImgDrawerProduct'");
        target.mTextDrawerProduct = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_drawer_product_name, "field 'mTextDrawerProduct'"), R.id.text_drawer_product_name, "field 'mTextDrawerProduct'");
        target.mImageBattery = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_drawer_power_img, "field 'mImageBattery'"), R.id.img_drawer_power_img, "field 'mImageBattery'");
        target.mTextBattery = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_drawer_power_text, "field 'mTextBattery'"), R.id.text_drawer_power_text, "field 'mTextBattery'");
        target.mImageBtnShare = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonShare, "field 'mImageBtnShare'"), R.id.buttonShare, "field 'mImageBtnShare'");
        target.mImageBtnShareSmall = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonShareSmall, "field 'mImageBtnShareSmall'"), R.id.buttonShareSmall, "field 'mImageBtnShareSmall'");
        target.mImageBtnAddAlarm = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonAddAlarm, "field 'mImageBtnAddAlarm'"), R.id.buttonAddAlarm, "field 'mImageBtnAddAlarm'");
        target.mImageBtnAddAlarmSmall = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonAddAlarmSmall, "field 'mImageBtnAddAlarmSmall'"), R.id.buttonAddAlarmSmall, "field 'mImageBtnAddAlarmSmall'");
        target.mImageBtnBack = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonBack, "field 'mImageBtnBack'"), R.id.buttonBack, "field 'mImageBtnBack'");
        target.mImageBtnReload = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonReload, "field 'mImageBtnReload'"), R.id.buttonReload, "field 'mImageBtnReload'");
        target.mImageBtnReloadSmall = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonReloadSmall, "field 'mImageBtnReloadSmall'"), R.id.buttonReloadSmall, "field 'mImageBtnReloadSmall'");
        target.mImageBtnBackBig = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.buttonBackBig, "field 'mImageBtnBackBig'"), R.id.buttonBackBig, "field 'mImageBtnBackBig'");
        target.rlPageIndicator = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_page_indicator, "field 'rlPageIndicator'"), R.id.layout_page_indicator, "field 'rlPageIndicator'");
        target.mImageBtnSwimLeadershipReload = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.btnSwimLeadershipReload, "field 'mImageBtnSwimLeadershipReload'"), R.id.btnSwimLeadershipReload, "field 'mImageBtnSwimLeadershipReload'");
        target.mImageBtnSwimLeadershipReloadSmall = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.btnSwimLeadershipReloadSmall, "field 'mImageBtnSwimLeadershipReloadSmall'"), R.id.btnSwimLeadershipReloadSmall, "field 'mImageBtnSwimLeadershipReloadSmall'");
    }

    /**
     * Clears the same 27 fields that inject assigns so the activity no longer holds the view tree.
     * The click listener set in inject is left on its view.
     */
    public void reset(T target) {
        target.mToolbarMain = null;
        target.mToolbarTitle = null;
        target.mImgTopBarSquare = null;
        target.mImgTopBarCollapse = null;
        target.mButTopBarCollapse = null;
        target.mPagerMain = null;
        target.mIndicatorPager = null;
        target.mFragmentHolder = null;
        target.mDrawer = null;
        target.mDrawerLayoutRoot = null;
        target.mTextDrawerAccountName = null;
        target.mTextDrawerAccountEmail = null;
        target.mImgDrawerProduct = null;
        target.mTextDrawerProduct = null;
        target.mImageBattery = null;
        target.mTextBattery = null;
        target.mImageBtnShare = null;
        target.mImageBtnShareSmall = null;
        target.mImageBtnAddAlarm = null;
        target.mImageBtnAddAlarmSmall = null;
        target.mImageBtnBack = null;
        target.mImageBtnReload = null;
        target.mImageBtnReloadSmall = null;
        target.mImageBtnBackBig = null;
        target.rlPageIndicator = null;
        target.mImageBtnSwimLeadershipReload = null;
        target.mImageBtnSwimLeadershipReloadSmall = null;
    }
}
