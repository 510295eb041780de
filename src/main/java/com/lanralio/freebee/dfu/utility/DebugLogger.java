/*
 * Offers static logging methods named after the android.util.Log levels, with and without a
 * Throwable, so callers such as FileHelper can report errors even though nothing is printed.
 */
package com.lanralio.freebee.dfu.utility;

// Logging is disabled: every method is a no-op.
public class DebugLogger {

	public static void v(final String tag, final String text) {
	}

	public static void d(final String tag, final String text) {
	}

	public static void i(final String tag, final String text) {
	}

	public static void w(final String tag, final String text) {
	}

	public static void e(final String tag, final String text) {
	}

    public static void e(final String tag, final String text, final Throwable ex) {
    }

	public static void wtf(final String tag, final String text) {
	}

	public static void wtf(final String tag, final String text, final Throwable ex) {
	}
}
