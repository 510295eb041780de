package com.belmetor.getTogether.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

public class EmailHelper {

	/**
	 * False for null or for text that is not one e-mail address, such as "a@b" or "a b@c.com".
	 */
	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Opens a chooser of the mail apps (ACTION_SEND) with subject and text filled in; the user
	 * picks the app and the receiver. Works from any context, as a new task.
	 */
	public static void sendEmail(Context context, String subject, String body) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(email, subject);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
