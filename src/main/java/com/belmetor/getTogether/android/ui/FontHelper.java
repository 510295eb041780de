package com.belmetor.getTogether.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

	/**
	 * fontPath is relative to the assets folder, e.g. "fonts/x.ttf". A missing file throws.
	 */
	public static Typeface getFont(Context context, String fontPath) {
		return Typeface.createFromAsset(context.getAssets(), fontPath);
	}

	/**
	 * Sets the font on every TextView (buttons and edit fields included) under root, at any depth.
	 */
	public static void changeFonts(ViewGroup root, Context context, String fontPath) {
		changeFonts(root, getFont(context, fontPath));
	}

	private static void changeFonts(ViewGroup root, Typeface typeface) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View view = root.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTypeface(typeface);
			} else if (view instanceof ViewGroup) {
				changeFonts((ViewGroup) view, typeface);
			}
		}
	}
}
