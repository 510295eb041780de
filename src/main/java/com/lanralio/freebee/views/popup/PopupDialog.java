/*
 * PopupWindow subclass whose single constructor passes the content view, width and height straight
 * to PopupWindow.
 */
package com.lanralio.freebee.views.popup;

import android.view.View;
import android.widget.PopupWindow;

public class PopupDialog extends PopupWindow {

	public PopupDialog(View contentView, int width, int height) {
		super(contentView, width, height);
		
	}

}
