/*
 * Receives broadcasts and, for the phone-state action, logs the current call state together with
 * the incoming number taken from the intent extra. onReceive logs every action it gets and
 * forwards only the phone-state action to doReceivePhone. That method asks TelephonyManager for
 * the call state instead of reading a state from the intent, and only writes log lines.
 */
package com.belmetor.getTogether.android.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneBroadcastReceiverMgr extends BroadcastReceiver {
	public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
	private final String TAG = "com.belmetor.getTogegher.android";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "[Broadcast]" + action);

		// 1.来电应该做的事情
		if (action.equals(B_PHONE_STATE)) {
			Log.i(TAG, "[Broadcast]PHONE_STATE");
			doReceivePhone(context, intent);
		}

	}

	/**
	 * 处理电话广播.
	 * 
	 * @param context
	 * @param intent
	 */
	public void doReceivePhone(Context context, Intent intent) {
		// 得到当前正在处理的电话号码
		String phoneNumber = intent.getStringExtra("incoming_number");
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the state the telephony service reports at handling time, not a state carried by
		// the intent.
		int state = telephony.getCallState();

		// Any other state value matches no case and logs nothing; a missing number extra is logged
		// as "null".
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
			break;
		}

	}
}
