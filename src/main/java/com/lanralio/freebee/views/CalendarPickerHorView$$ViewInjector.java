/*
 * Binds CalendarPickerHorView's views and clicks to its inflated layout. inject looks up the date
 * text and both arrow images by id, casts them to the target's field types and stores them. It
 * then attaches listeners to the previous and next buttons; both call butOnClick with the tapped
 * view, which tells the two buttons apart by id.
 */
package com.lanralio.freebee.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

// Generated code from Butter Knife. Do not modify!
public class CalendarPickerHorView$$ViewInjector<T extends com.lanralio.freebee.views.CalendarPickerHorView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method that the lookup serves, so a missing or
    // mistyped view can be traced.
    view = (View) finder.findRequiredView(source, R.id.text_date, "field 'mTextDate'");
    target.mTextDate = finder.castView(view, R.id.text_date, "field 'mTextDate'");
    view = (View) finder.findRequiredView(source, R.id.img_next_date, "field 'imgVNextDate'");
    target.imgVNextDate = finder.castView(view, R.id.img_next_date, "field 'imgVNextDate'");
    view = (View) finder.findRequiredView(source, R.id.img_prev_date, "field 'imgVPrevDate'");
    target.imgVPrevDate = finder.castView(view, R.id.img_prev_date, "field 'imgVPrevDate'");
    view = (View) finder.findRequiredView(source, R.id.but_next_date, "method 'butOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.butOnClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.but_prev_date, "method 'butOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.butOnClick(p0);
        }
      });
  }

  /**
   * Clears only the three view fields; the click listeners stay on the buttons.
   */
  @Override public void reset(T target) {
    target.mTextDate = null;
    target.imgVNextDate = null;
    target.imgVPrevDate = null;
  }
}
