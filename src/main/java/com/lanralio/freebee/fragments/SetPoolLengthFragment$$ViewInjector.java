/*
 * Binds the pool-length screen's views to the fields of a SetPoolLengthFragment and wires its
 * click handlers. inject looks up each required view by id in the source, casts it to the field's
 * type and stores it. It also attaches debouncing click listeners that forward to the fragment's
 * propertyFieldsOnClick or setReminderOnClick. reset nulls the same view fields afterwards.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class SetPoolLengthFragment$$ViewInjector<T extends SetPoolLengthFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted description when the id is absent from the source, and
   * castView does the same when the view has a different type, so a layout mismatch surfaces here
   * at bind time.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_set_distance, "field 'lbl_pool_length_tip'");
    target.lbl_pool_length_tip = (TextView) finder.castView(view, R.id.text_set_distance, "field 'lbl_pool_length_tip'");
    view = finder.findRequiredView(source, R.id.lbl_pool_length_10_remark, "field 'lbl_pool_length_10_remark'");
    target.lbl_pool_length_10_remark = (TextView) finder.castView(view, R.id.lbl_pool_length_10_remark, "field 'lbl_pool_length_10_remark'");
    // All three circle buttons share one handler, and the clicked view is passed through so
    // propertyFieldsOnClick can switch on its id.
    view = finder.findRequiredView(source, R.id.btn_pool_length_10, "field 'but_pool_length_10' and method 'propertyFieldsOnClick'");
    target.but_pool_length_10 = (ImageView) finder.castView(view, R.id.btn_pool_length_10, "field 'but_pool_length_10'");
    // DebouncingOnClickListener ignores a rapid second tap, so a double tap does not open the
    // length dialog twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_pool_length_10, "field 'text_pool_length_10'");
    target.text_pool_length_10 = (TextView) finder.castView(view, R.id.text_pool_length_10, "field 'text_pool_length_10'");
    view = finder.findRequiredView(source, R.id.btn_pool_length_25, "field 'but_pool_length_25' and method 'propertyFieldsOnClick'");
    target.but_pool_length_25 = (ImageView) finder.castView(view, R.id.btn_pool_length_25, "field 'but_pool_length_25'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_pool_length_25, "field 'text_pool_length_25'");
    target.text_pool_length_25 = (TextView) finder.castView(view, R.id.text_pool_length_25, "field 'text_pool_length_25'");
    view = finder.findRequiredView(source, R.id.btn_pool_length_50, "field 'but_pool_length_50' and method 'propertyFieldsOnClick'");
    target.but_pool_length_50 = (ImageView) finder.castView(view, R.id.btn_pool_length_50, "field 'but_pool_length_50'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_pool_length_50, "field 'text_pool_length_50'");
    target.text_pool_length_50 = (TextView) finder.castView(view, R.id.text_pool_length_50, "field 'text_pool_length_50'");
    // The reminder button gets only a listener and no field, which is why reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setReminderOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.setReminderOnClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners set in inject stay on the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.lbl_pool_length_tip = null;
    target.lbl_pool_length_10_remark = null;
    target.but_pool_length_10 = null;
    target.text_pool_length_10 = null;
    target.but_pool_length_25 = null;
    target.text_pool_length_25 = null;
    target.but_pool_length_50 = null;
    target.text_pool_length_50 = null;
  }
}
