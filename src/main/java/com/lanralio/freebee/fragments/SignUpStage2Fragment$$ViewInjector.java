/*
 * Binds the sign-up fragment's fields to views found in a layout source, and sends clicks on the
 * four picker buttons and the next button to the fragment's handlers, each through a debouncing
 * listener. inject must run before the fragment touches those fields. reset later nulls the same
 * ten fields, while the click listeners stay on the views.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanralio.freebee.R;

public class SignUpStage2Fragment$$ViewInjector<T extends SignUpStage2Fragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required, so a missing id fails at once with the description text
   * naming the field or method. castView then types the view for its target field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.edit_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.seg_button_gender, "field 'mSegButGender'");
    target.mSegButGender = finder.castView(view, R.id.seg_button_gender, "field 'mSegButGender'");
    view = finder.findRequiredView(source, R.id.seg_button_hand, "field 'mSegButHand'");
    target.mSegButHand = finder.castView(view, R.id.seg_button_hand, "field 'mSegButHand'");
    view = finder.findRequiredView(source, R.id.seg_button_unit, "field 'mSegButUnit'");
    target.mSegButUnit = finder.castView(view, R.id.seg_button_unit, "field 'mSegButUnit'");
    // These four views carry both a field and the shared propertyFieldsOnClick handler, which
    // tells them apart by the clicked view's id.
    view = finder.findRequiredView(source, R.id.but_picker_date_of_birth, "field 'mButBirthday' and method 'propertyFieldsOnClick'");
    target.mButBirthday = finder.castView(view, R.id.but_picker_date_of_birth, "field 'mButBirthday'");
    // The debouncing listener ignores repeat clicks in quick succession, so a double tap reaches
    // the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_height, "field 'mButHeight' and method 'propertyFieldsOnClick'");
    target.mButHeight = finder.castView(view, R.id.but_picker_height, "field 'mButHeight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_weight, "field 'mButWeight' and method 'propertyFieldsOnClick'");
    target.mButWeight = finder.castView(view, R.id.but_picker_weight, "field 'mButWeight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.but_picker_country, "field 'mButCountry' and method 'propertyFieldsOnClick'");
    target.mButCountry = finder.castView(view, R.id.but_picker_country, "field 'mButCountry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.propertyFieldsOnClick(p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.facebook_icon, "field 'mFacebookIcon'");
    target.mFacebookIcon = finder.castView(view, R.id.facebook_icon, "field 'mFacebookIcon'");
    view = finder.findRequiredView(source, R.id.user_logo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.user_logo, "field 'mPhoto'");
    // The next button has only a click binding and no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.but_moving, "method 'movingNextOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.movingNextOnClick();
        }
      });
  }

  /**
   * Clears exactly the ten fields assigned in inject; a later inject assigns them again.
   */
  @Override public void reset(T target) {
    target.mUserName = null;
    target.mSegButGender = null;
    target.mSegButHand = null;
    target.mSegButUnit = null;
    target.mButBirthday = null;
    target.mButHeight = null;
    target.mButWeight = null;
    target.mButCountry = null;
    target.mFacebookIcon = null;
    target.mPhoto = null;
  }
}
