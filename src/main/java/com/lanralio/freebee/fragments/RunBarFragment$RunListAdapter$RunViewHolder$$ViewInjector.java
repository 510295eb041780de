/*
 * Fills the eleven view fields of a run row holder from a row layout: a period label, plus a value
 * label and a bar for each of steps, duration, average speed, distance and burned. Every lookup
 * goes through findRequiredView, so a row layout missing any of these ids fails during inject
 * rather than later, when the adapter writes to a null field. castView then turns each view into
 * the field's declared type. The reset method nulls all eleven fields.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.ListValueBarView;

public class RunBarFragment$RunListAdapter$RunViewHolder$$ViewInjector<T extends RunBarFragment.RunListAdapter.RunViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This runs from the RunViewHolder constructor once per newly inflated row. Recycled rows
    // reuse the holder stored in their tag and skip it.
    view = finder.findRequiredView(source, R.id.text_value_time_period, "field 'TextPeriod'");
    target.TextPeriod = finder.castView(view, R.id.text_value_time_period, "field 'TextPeriod'");
    view = finder.findRequiredView(source, R.id.text_steps_num_field, "field 'TextValueSteps'");
    target.TextValueSteps = finder.castView(view, R.id.text_steps_num_field, "field 'TextValueSteps'");
    view = finder.findRequiredView(source, R.id.text_duration_num_field, "field 'TextValueDuration'");
    target.TextValueDuration = finder.castView(view, R.id.text_duration_num_field, "field 'TextValueDuration'");
    view = finder.findRequiredView(source, R.id.text_avgspeed_num_field, "field 'TextValueAvgSpeed'");
    target.TextValueAvgSpeed = finder.castView(view, R.id.text_avgspeed_num_field, "field 'TextValueAvgSpeed'");
    view = finder.findRequiredView(source, R.id.text_distance_num_field, "field 'TextValueDistance'");
    target.TextValueDistance = finder.castView(view, R.id.text_distance_num_field, "field 'TextValueDistance'");
    view = finder.findRequiredView(source, R.id.text_burned_num_field, "field 'TextValueBurned'");
    target.TextValueBurned = finder.castView(view, R.id.text_burned_num_field, "field 'TextValueBurned'");
    // The five bars are cast to ListValueBarView, whose setWidthPercent the adapter calls with
    // each metric scaled against a fixed maximum.
    view = finder.findRequiredView(source, R.id.view_steps_value_bar_field, "field 'BarSteps'");
    target.BarSteps = finder.castView(view, R.id.view_steps_value_bar_field, "field 'BarSteps'");
    view = finder.findRequiredView(source, R.id.view_duration_value_bar_field, "field 'BarDuration'");
    target.BarDuration = finder.castView(view, R.id.view_duration_value_bar_field, "field 'BarDuration'");
    view = finder.findRequiredView(source, R.id.view_avgspeed_value_bar_field, "field 'BarAvgSpeed'");
    target.BarAvgSpeed = finder.castView(view, R.id.view_avgspeed_value_bar_field, "field 'BarAvgSpeed'");
    view = finder.findRequiredView(source, R.id.view_distance_value_bar_field, "field 'BarDistance'");
    target.BarDistance = finder.castView(view, R.id.view_distance_value_bar_field, "field 'BarDistance'");
    view = finder.findRequiredView(source, R.id.view_burned_value_bar_field, "field 'BarBurned'");
    target.BarBurned = finder.castView(view, R.id.view_burned_value_bar_field, "field 'BarBurned'");
  }

  /**
   * Clears only the holder's references; the row views themselves keep whatever text and widths
   * were last set.
   */
  @Override public void reset(T target) {
    target.TextPeriod = null;
    target.TextValueSteps = null;
    target.TextValueDuration = null;
    target.TextValueAvgSpeed = null;
    target.TextValueDistance = null;
    target.TextValueBurned = null;
    target.BarSteps = null;
    target.BarDuration = null;
    target.BarAvgSpeed = null;
    target.BarDistance = null;
    target.BarBurned = null;
  }
}
