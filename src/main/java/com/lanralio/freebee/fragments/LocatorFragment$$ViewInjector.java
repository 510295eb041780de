/*
 * ButterKnife injector that binds LocatorFragment's three views: inject looks up each id in the
 * source as a required view and casts it into the matching target field, while reset sets those
 * same fields back to null.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class LocatorFragment$$ViewInjector<T extends LocatorFragment>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target,
			Object source) {
		View view;
		// Each view is fetched as required and then cast to its field type, with the field name
		// passed in to identify which binding failed.
		view = (View) finder.findRequiredView(source, R.id.seg_button_locator,
				"field 'mSegLocatorToggle'");
		target.mSegLocatorToggle = (RadioGroup) finder.castView(view,
				R.id.seg_button_locator, "field 'mSegLocatorToggle'");
		view = (View) finder.findRequiredView(source, R.id.text_locator_description,
				"field 'mTVdes'");
		target.mTVdes = (TextView) finder.castView(view, R.id.text_locator_description,
				"field 'mTVdes'");
		view = (View) finder.findRequiredView(source, R.id.but_set, "field 'mBtnLocator'");
		target.mBtnLocator = (Button) finder.castView(view, R.id.but_set,
				"field 'mBtnLocator'");
	} // inject

	@Override
	public void reset(T target) {
		// Clears exactly the three fields inject assigned, so the fragment holds no view
		// references after reset.
		target.mSegLocatorToggle = null;
		target.mTVdes = null;
		target.mBtnLocator = null;
	}
}
