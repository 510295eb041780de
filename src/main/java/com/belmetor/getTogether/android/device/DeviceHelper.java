package com.belmetor.getTogether.android.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this installation a random UUID, kept in shared preferences so it stays the same across
 * starts until the app data is cleared.
 */
public class DeviceHelper {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceHelper(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
