/*
 * Lazily creates a single shared wrapper around the system WifiManager to turn Wi-Fi on or off and
 * report whether it is enabled.
 */
package com.belmetor.getTogether.android.device;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiHelper {

	private WifiManager wifiManager;
	private static WifiHelper wifiHelper;
	public static WifiHelper getInstance(Context context){
		// The first caller's context supplies the WifiManager; contexts passed on later calls are
		// ignored.
		if(wifiHelper==null){
			wifiHelper=new WifiHelper(context);
		}
		return wifiHelper;
	} 
	
	private WifiHelper(Context context){
		// 获取WifiManager
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 关闭WIFI
	 */
	public void closeWifi() {

		// Only calls setWifiEnabled when the state actually has to change.
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}

	}
	
	/**
	 * 打开WIFI
	 */
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}
	
	public boolean isWifiOpen(){
		return wifiManager.isWifiEnabled();
	}


}
