/*
 * Static helpers that read app-wide state (the configured default font name and the application
 * context) and apply it to views, resource lookups and an Activity's orientation. Both font
 * methods build the same path, "fonts/" followed by the settings value, and the two screen methods
 * share one size test on UIHelper.getDeviceSize.
 */
package com.lanralio.freebee.core.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.belmetor.getTogether.android.ui.FontHelper;
import com.belmetor.getTogether.android.ui.UIHelper;

public class UIUtil {
    public static void changeFonts(ViewGroup root, Activity act) {
        FontHelper.changeFonts(root, act, "fonts/" + AppConfig.getInstance().settings.useDefaultFont);
    }

    public static Typeface getFonts(Activity act) {
        return FontHelper.getFont(act, "fonts/" + AppConfig.getInstance().settings.useDefaultFont);
    }

    /**
     * Returns 0 for a null name; otherwise it looks up a drawable by name in this app's package,
     * and Android's getIdentifier also returns 0 when no such drawable exists.
     */
    public static int getResourceId(String imageName) {
        if (imageName == null)
            return 0;
        return MainApplicationBase.getContext().getResources()
                .getIdentifier(imageName, "drawable", MainApplicationBase.getContext().getPackageName());
    }

    public static float getDimension(int resouceId) {
        Resources resources = MainApplicationBase.getContext().getResources();
        // getDimensionPixelSize returns a whole number of pixels, so the float result never has a
        // fractional part.
        return resources.getDimensionPixelSize(resouceId);
    }

    /**
     * Uses the same size test as isTabScreen, so the Activity is forced to landscape exactly when
     * isTabScreen would return true; otherwise the requested orientation is left unchanged.
     */
    public static void setOrientation(Activity activity) {
        if (UIHelper.getDeviceSize(MainApplicationBase.getContext()) > 6) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static boolean isTabScreen(Activity activity) {
        if (UIHelper.getDeviceSize(MainApplicationBase.getContext()) > 6)
            return true;
        else
            return false;
    }
}
