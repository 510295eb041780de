package com.belmetor.getTogether.android.ui;

import android.content.Context;

public class DesityHelper {

	/**
	 * Pixels to density-independent pixels, rounded: 96 px at density 3.0 gives 32.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
