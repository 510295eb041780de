package com.lanralio.freebee.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UnitHelper {

    /**
     * Scales by densityDpi over the 160 dpi baseline: 25dp at 320 dpi gives 50px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
