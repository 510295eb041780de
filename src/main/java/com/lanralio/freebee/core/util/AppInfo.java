/*
 * Lazily built singleton that collects the app label, version name, device model and SDK level,
 * plus the current account's name, email and product UUID, and exposes them through IAppInfo. The
 * first getInstance call runs init, which reads package data through MainApplicationBase's
 * context, so that context must be initialized first. Each later getInstance or setCurrentUser
 * call copies the account fields again from Common.CurrentAccount. When no account is set, the
 * previous values stay.
 */
package com.lanralio.freebee.core.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.belmetor.getTogether.utility.exception.IAppInfo;

public class AppInfo  implements IAppInfo
{
    @Override
    public String getAppName() {
		return appName;
	}
    @Override
	public void setAppName(String appName) {
		this.appName = appName;
	}
    @Override
	public String getAppVersion() {
		return appVersion;
	}
    @Override
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
    @Override
	public String getDeviceModle() {
		return deviceModle;
	}
    @Override
	public void setDeviceModle(String deviceModle) {
		this.deviceModle = deviceModle;
	}
    @Override
	public String getDeviceName() {
		return deviceName;
	}
    @Override
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
    @Override
	public String getDeviceVersion() {
		return deviceVersion;
	}
    @Override
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

    @Override
	public String getUuid() {
		return uuid;
	}
    @Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
    @Override
	public String getUserEmail() {
		return userEmail;
	}
    @Override
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
    @Override
	public String getUserName() {
		return userName;
	}
    @Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String appName;
	private String appVersion;


	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	private String deviceModle;
	private String deviceName;
	private String deviceVersion;
	private String uuid;
	private String userName;
	private String userEmail;
	private PackageInfo packageInfo;
	private ApplicationInfo applicationInfo;

	private static  AppInfo instance;

	private  AppInfo()
	{

	}

 private void init()
 {
	 // deviceName holds the hardware model string, while deviceModle is set further down to the
	 // platform name.
	 deviceName=android.os.Build.MODEL;
	 PackageManager pm = MainApplicationBase.getContext().getPackageManager();
	// If a package lookup fails, the error is logged and the fields not yet assigned stay null,
	// but the uuid, user and device fields below are still filled.
	try {
		packageInfo = pm.getPackageInfo(MainApplicationBase.getContext().getPackageName(),
				0);

		applicationInfo = pm.getApplicationInfo(MainApplicationBase.getContext().getPackageName(),
				0);
		appName = (String) pm.getApplicationLabel(applicationInfo);
		appVersion=packageInfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		Log.e(MainApplicationBase.getContext().getPackageName(), "App info", e);
	}

	 // The configured uuid is the default; a signed-in account's product UUID replaces it just
	 // below.
	 uuid= AppConfig.getInstance().uuid;
	if(Common.CurrentAccount!=null)
	{
		setUserName(Common.CurrentAccount.getName());
		setUserEmail(Common.CurrentAccount.getEmail());
		setUuid(Common.CurrentAccount.getProductUUid());
	}
	 deviceModle="Android";
	 // Combines SDK level and release name, e.g. level 30 with release 11 gives "30,11".
	 deviceVersion= android.os.Build.VERSION.SDK_INT+","+ Build.VERSION.RELEASE;


 }

 /**
  * Only makes sure the singleton exists and copies the account fields again. init does not run a
  * second time, so package and device data keep their first values.
  */
 public static void refreshInstance(){
	 getInstance();
 }

public static  AppInfo getInstance()
{
	if(instance==null)
	{
		instance=new AppInfo();
		instance.init();

	}
	// Runs on every call, not just the first, so a change of Common.CurrentAccount shows up the
	// next time the instance is fetched.
	if(Common.CurrentAccount!=null)
	{
		instance.setUserName(Common.CurrentAccount.getName());
		instance.setUserEmail(Common.CurrentAccount.getEmail());
		instance.setUuid(Common.CurrentAccount.getProductUUid());
	}
	return instance;
}

	/**
	 * Writes to the static singleton rather than to this. Because the constructor is private and
	 * only getInstance creates an instance, the two are the same object.
	 */
	@Override
	public void setCurrentUser() {
		if(Common.CurrentAccount!=null)
		{
			instance.setUserName(Common.CurrentAccount.getName());
			instance.setUserEmail(Common.CurrentAccount.getEmail());
			instance.setUuid(Common.CurrentAccount.getProductUUid());
		}
	}
}
