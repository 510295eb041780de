/*
 * Binds the scanning screen's views and click handlers. `inject` looks up each required view by id
 * inside `source`, casts it to the field's type with `castView`, and stores it on the target
 * activity. It attaches debounced click listeners that forward to the activity's handler methods.
 * `reset` nulls the same fields so the activity stops holding views once they are released. The
 * description strings passed to the finder name the field or method concerned in any lookup or
 * cast error.
 */
package com.lanralio.freebee;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BluetoothScanningActivity$$ViewInjector<T extends com.lanralio.freebee.BluetoothScanningActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is a required one, so a layout that lacks any listed id stops injection at that
   * view. Fields assigned before the missing view stay set and the later ones are left unassigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.but_back, "field 'vButBack' and method 'backButtonClick'");
    target.vButBack = finder.castView(view, R.id.but_back, "field 'vButBack'");
    // A `DebouncingOnClickListener` swallows rapid repeat taps, so a double tap on back runs
    // `backButtonClick` once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.text_header_title, "field 'textViewTitle'");
    target.textViewTitle = finder.castView(view, R.id.text_header_title, "field 'textViewTitle'");
    view = finder.findRequiredView(source, R.id.panel_product_list, "field 'mProductPanel'");
    // Fields declared as plain `View` take the found view directly with no `castView` step.
    target.mProductPanel = view;
    view = finder.findRequiredView(source, R.id.panel_watch_list, "field 'mWatchPanel'");
    target.mWatchPanel = view;
    view = finder.findRequiredView(source, R.id.but_ask_buy_product, "field 'mBtnBuyProduct' and method 'onNoProductClick'");
    target.mBtnBuyProduct = finder.castView(view, R.id.but_ask_buy_product, "field 'mBtnBuyProduct'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // Both buy buttons route to `onNoProductClick` with the clicked view `p0`, which lets
          // the activity tell them apart by id.
          target.onNoProductClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.list_watch_product, "field 'mListProducts'");
    target.mListProducts = finder.castView(view, R.id.list_watch_product, "field 'mListProducts'");
    view = finder.findRequiredView(source, R.id.list_view_scanned_device, "field 'mListScannedDevice'");
    target.mListScannedDevice = finder.castView(view, R.id.list_view_scanned_device, "field 'mListScannedDevice'");
    view = finder.findRequiredView(source, R.id.layout_bt_scan_refresher, "field 'mLayoutSwipeRefresh'");
    target.mLayoutSwipeRefresh = finder.castView(view, R.id.layout_bt_scan_refresher, "field 'mLayoutSwipeRefresh'");
    view = finder.findRequiredView(source, R.id.layout_chosen_product, "field 'mLayoutProductChosen'");
    target.mLayoutProductChosen = view;
    view = finder.findRequiredView(source, R.id.img_product_chosen, "field 'mImgProductChosen'");
    target.mImgProductChosen = finder.castView(view, R.id.img_product_chosen, "field 'mImgProductChosen'");
    view = finder.findRequiredView(source, R.id.but_ask_buy, "field 'mBtnBuy' and method 'onNoProductClick'");
    target.mBtnBuy = finder.castView(view, R.id.but_ask_buy, "field 'mBtnBuy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNoProductClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_connect_title, "field 'mTextConnectTittle'");
    target.mTextConnectTittle = finder.castView(view, R.id.text_connect_title, "field 'mTextConnectTittle'");
    view = finder.findRequiredView(source, R.id.connect_error_tip_panel, "field 'mErrorTipPanel'");
    target.mErrorTipPanel = view;
    view = finder.findRequiredView(source, R.id.connect_error_tip_erorr, "field 'mErrorTipText'");
    target.mErrorTipText = finder.castView(view, R.id.connect_error_tip_erorr, "field 'mErrorTipText'");
    view = finder.findRequiredView(source, R.id.text_connect_detail, "field 'mConnectDetailText'");
    target.mConnectDetailText = finder.castView(view, R.id.text_connect_detail, "field 'mConnectDetailText'");
    view = finder.findRequiredView(source, R.id.btn_retry, "field 'mBtnRetry' and method 'retrySearch'");
    target.mBtnRetry = finder.castView(view, R.id.btn_retry, "field 'mBtnRetry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retrySearch();
        }
      });
  }

  /**
   * Clears exactly the sixteen fields that `inject` assigned. The click listeners stay on the
   * views themselves.
   */
  @Override public void reset(T target) {
    target.vButBack = null;
    target.textViewTitle = null;
    target.mProductPanel = null;
    target.mWatchPanel = null;
    target.mBtnBuyProduct = null;
    target.mListProducts = null;
    target.mListScannedDevice = null;
    target.mLayoutSwipeRefresh = null;
    target.mLayoutProductChosen = null;
    target.mImgProductChosen = null;
    target.mBtnBuy = null;
    target.mTextConnectTittle = null;
    target.mErrorTipPanel = null;
    target.mErrorTipText = null;
    target.mConnectDetailText = null;
    target.mBtnRetry = null;
  }
}
