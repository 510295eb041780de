package com.lanralio.freebee.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Concrete DFU service that only supplies the activity opened from its notification.
 */
public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		// activity opened when the user taps the DFU notification
		return NotificationActivity.class;
	}
}
