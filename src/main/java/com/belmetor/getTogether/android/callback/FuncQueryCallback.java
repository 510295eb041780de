/*
 * Single-method callback that hands a database Cursor to excuted.
 */
package com.belmetor.getTogether.android.callback;

import android.database.Cursor;

public interface FuncQueryCallback {
	public void excuted(Cursor cursor);
}
