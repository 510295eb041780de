package com.lanralio.freebee.views.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds a PopupDialog from a Popup and dismisses it later.
 */
public class PopupUtils {

	private PopupDialog popupDialog = null;

	/**
	 * Inflates the popup's layout into a new PopupDialog of its size and animation. A clickable
	 * popup takes focus, so its views get touches and a tap outside or Back closes it.
	 */
	public PopupDialog createPopupDialog(Context context, Popup popup) {
		View contentView = LayoutInflater.from(context).inflate(popup.getContentView(), null);
		popupDialog = new PopupDialog(contentView, popup.getvWidth(), popup.getvHeight());
		popupDialog.setAnimationStyle(popup.getAnimFadeInOut());
		popupDialog.setFocusable(popup.isClickable());
		popupDialog.setTouchable(popup.isClickable());
		popupDialog.setOutsideTouchable(true);
		// A background is what lets a tap outside dismiss the window.
		popupDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupDialog;
	}

	/**
	 * Closes the dialog made by createPopupDialog, if it is showing.
	 */
	public void dismissPopupDialog() {
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}
}
