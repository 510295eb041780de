/*
 * Holds static references to the application context and a caller-supplied class, set by init, and
 * resolves strings and drawables through that context. init must run before any getter or lookup,
 * because each one reads the stored context. init also creates the AppConfig singleton and has it
 * record the firmware version.
 */
package com.lanralio.freebee.core.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lanralio.freebee.core.misc.AppConfig;

public class MainApplicationBase {

	private static Context mContext;
	private static Class<?> mCallContextCls;
	private static ApplicationInfo appInfo;
	
	public static void init(Context context,Class<?> callCtxCls)
	{
		mContext=context;
		mCallContextCls=callCtxCls;
		appInfo=mContext.getApplicationInfo();
		AppConfig.getInstance();
		AppConfig.getInstance().initCurrentFirmwareVersion();
		
	}
	
	public static Context getContext()
	{
		return mContext;
	}

	public static Class<?> getContextCls()
	{
		return mCallContextCls;
	}
	
	public static String getString(int resouceId)
	{
		return mContext.getString(resouceId);
	}
	
	public static int getImageResIdByName(String imageName)
	{
		
		// Returns 0 when no drawable with that name exists in the app's own package, because
		// getIdentifier reports a missing resource as 0.
		int index = mContext.getResources().getIdentifier(imageName, "drawable", appInfo.packageName);
		 
		return index;
	}
}
