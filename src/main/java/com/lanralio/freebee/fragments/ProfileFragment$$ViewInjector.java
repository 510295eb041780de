/*
 * Binds the profile fragment's layout views to its fields and connects the date-of-birth, height,
 * weight and country labels to the fragment's shared click handler. inject looks up each view by
 * id, casts it to the field's type and assigns it. reset clears the same ten fields that inject
 * filled.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.RoundImageView;

/**
 * Injector for ProfileFragment or a subclass: the type bound T lets inject write the fragment's
 * package-visible view fields directly.
 */
public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field follows the same two steps: findRequiredView locates the view in source by id, and
   * castView converts it to the field's declared type. The string argument names the field, and
   * the handler where there is one, so a failure message can say which binding broke. A required
   * view that is absent from the layout makes the lookup fail instead of leaving the field null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seg_button_gender, "field 'mSegButGender'");
    target.mSegButGender = finder.castView(view, R.id.seg_button_gender, "field 'mSegButGender'");
    view = finder.findRequiredView(source, R.id.seg_button_hand, "field 'mSegButHand'");
    target.mSegButHand = finder.castView(view, R.id.seg_button_hand, "field 'mSegButHand'");
    view = finder.findRequiredView(source, R.id.but_picker_date_of_birth, "field 'mButBirthday' and method 'propertyFieldsOnClick'");
    target.mButBirthday = finder.castView(view, R.id.but_picker_date_of_birth, "field 'mButBirthday'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap opens one picker dialog,
    // not two. Every picker button passes the clicked view to propertyFieldsOnClick, which
    // switches on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_height, "field 'mButHeight' and method 'propertyFieldsOnClick'");
    target.mButHeight = finder.castView(view, R.id.but_picker_height, "field 'mButHeight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_weight, "field 'mButWeight' and method 'propertyFieldsOnClick'");
    target.mButWeight = finder.castView(view, R.id.but_picker_weight, "field 'mButWeight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.but_moving, "field 'mButMoving'");
    target.mButMoving = finder.castView(view, R.id.but_moving, "field 'mButMoving'");
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mEditName'");
    target.mEditName = finder.castView(view, R.id.edit_name, "field 'mEditName'");
    view = finder.findRequiredView(source, R.id.text_email_content, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.text_email_content, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.user_logo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.user_logo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.but_picker_country, "field 'mButCountry' and method 'propertyFieldsOnClick'");
    target.mButCountry = finder.castView(view, R.id.but_picker_country, "field 'mButCountry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0);
        }
      });
  }

  /**
   * Nulls every bound field so the fragment stops holding views once they are released. Any later
   * use of these fields before the next inject will see null.
   */
  @Override public void reset(T target) {
    target.mSegButGender = null;
    target.mSegButHand = null;
    target.mButBirthday = null;
    target.mButHeight = null;
    target.mButWeight = null;
    target.mButMoving = null;
    target.mEditName = null;
    target.mEditEmail = null;
    target.mPhoto = null;
    target.mButCountry = null;
  }
}
