/*
 * Binds DataSourcePickerHorView's five view fields by id and wires its two buttons to butOnClick.
 * inject looks up each view in source through the finder, casts it to the field's type and stores
 * it on target; findRequiredView fails with the quoted description if an id is absent. Clicks on
 * both buttons go through a DebouncingOnClickListener, which drops rapid repeat clicks, and reach
 * the same butOnClick. reset nulls the fields only and leaves the click listeners on the views.
 */
package com.lanralio.freebee.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class DataSourcePickerHorView$$ViewInjector<T extends com.lanralio.freebee.views.DataSourcePickerHorView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_date, "field 'mTextLabel'");
    target.mTextLabel = (TextView) finder.castView(view, R.id.text_date, "field 'mTextLabel'");
    view = finder.findRequiredView(source, R.id.img_next_date, "field 'imgVNextDate'");
    target.imgVNextDate = (ImageView) finder.castView(view, R.id.img_next_date, "field 'imgVNextDate'");
    view = finder.findRequiredView(source, R.id.img_prev_date, "field 'imgVPrevDate'");
    target.imgVPrevDate = (ImageView) finder.castView(view, R.id.img_prev_date, "field 'imgVPrevDate'");
    // The listener is set on the found view itself, so butOnClick receives the button and switches
    // on its id.
    view = finder.findRequiredView(source, R.id.but_next_date, "field 'btnNextDate' and method 'butOnClick'");
    target.btnNextDate = (ImageButton) finder.castView(view, R.id.but_next_date, "field 'btnNextDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.butOnClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.but_prev_date, "field 'btnPrevDate' and method 'butOnClick'");
    target.btnPrevDate = (ImageButton) finder.castView(view, R.id.but_prev_date, "field 'btnPrevDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.butOnClick(
            p0
          );
        }
      });
  }

  @Override public void reset(T target) {
    target.mTextLabel = null;
    target.imgVNextDate = null;
    target.imgVPrevDate = null;
    target.btnNextDate = null;
    target.btnPrevDate = null;
  }
}
