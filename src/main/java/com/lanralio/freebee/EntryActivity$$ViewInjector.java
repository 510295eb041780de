/*
 * Connects EntryActivity's view fields and its button handler to the views found through the given
 * finder and source, and later clears those fields. inject looks up each required view by id,
 * casts it when the field is narrower than View, and stores it on the target. The sign-up and
 * login buttons each get a debouncing click listener that forwards to butsOnClick. reset nulls the
 * same nine fields but leaves the listeners on the views.
 */
package com.lanralio.freebee;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EntryActivity$$ViewInjector<T extends EntryActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when a required id is
    // missing from the layout.
    view = (View) finder.findRequiredView(source, R.id.img_logo, "field 'vImgLogo'");
    target.vImgLogo = finder.castView(view, R.id.img_logo, "field 'vImgLogo'");
    view = (View) finder.findRequiredView(source, R.id.text_slogan, "field 'vTextSlogan'");
    target.vTextSlogan = finder.castView(view, R.id.text_slogan, "field 'vTextSlogan'");
    view = (View) finder.findRequiredView(source, R.id.layout_entry_buttons, "field 'vEntryButtons'");
    // This field is a plain View, so the found view is stored without castView.
    target.vEntryButtons = view;
    view = (View) finder.findRequiredView(source, R.id.img_logo_sign, "field 'vImgLogoSign'");
    target.vImgLogoSign = finder.castView(view, R.id.img_logo_sign, "field 'vImgLogoSign'");
    view = (View) finder.findRequiredView(source, R.id.text_and, "field 'vTextAnd'");
    target.vTextAnd = finder.castView(view, R.id.text_and, "field 'vTextAnd'");
    view = (View) finder.findRequiredView(source, R.id.text_terms, "field 'vTextTerms'");
    target.vTextTerms = finder.castView(view, R.id.text_terms, "field 'vTextTerms'");
    view = (View) finder.findRequiredView(source, R.id.text_policy, "field 'vTextPolicy'");
    target.vTextPolicy = finder.castView(view, R.id.text_policy, "field 'vTextPolicy'");
    view = (View) finder.findRequiredView(source, R.id.layout_term_policy, "field 'vTermPolicyText'");
    target.vTermPolicyText = view;
    view = (View) finder.findRequiredView(source, R.id.text_learn_more, "field 'vLearMore'");
    target.vLearMore = view;
    view = (View) finder.findRequiredView(source, R.id.but_sign_up, "method 'butsOnClick'");
    // DebouncingOnClickListener drops a click that follows too closely on one it has already
    // passed on, so a double tap opens one screen. Both buttons share butsOnClick, which tells
    // them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.butsOnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.but_login, "method 'butsOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.butsOnClick(p0);
      }
    });
  }

  @Override public void reset(T target) {
    target.vImgLogo = null;
    target.vTextSlogan = null;
    target.vEntryButtons = null;
    target.vImgLogoSign = null;
    target.vTextAnd = null;
    target.vTextTerms = null;
    target.vTextPolicy = null;
    target.vTermPolicyText = null;
    target.vLearMore = null;
  }
}
