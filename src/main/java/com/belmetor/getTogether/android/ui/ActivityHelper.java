/*
 * Starts the activity of a given class with the transition animation suppressed.
 */
package com.belmetor.getTogether.android.ui;

import android.content.Context;
import android.content.Intent;

public class ActivityHelper {

	/**
	 * 无切换动画地打开activity
	 * @param packageContext 当前页面context
	 * @param openPage	要打开的页面class
	 */
	public static void startActivity(Context packageContext,Class<?> openPage)
    {
		Intent i = new Intent(packageContext, openPage);
		// setFlags replaces any existing flags, leaving only no-animation.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		packageContext.startActivity(i);	//打开新界面
    }
}
