/*
 * Single-method callback handing an untyped Object result to excuted.
 */
package com.belmetor.getTogether.android.callback;

public interface FuncResultCallback {
	public void excuted(Object result);
}
