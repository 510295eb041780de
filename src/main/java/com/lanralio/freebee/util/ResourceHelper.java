package com.lanralio.freebee.util;

import android.content.Context;

public class ResourceHelper {

    /**
     * Id of the drawable with this name in the app's package, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
