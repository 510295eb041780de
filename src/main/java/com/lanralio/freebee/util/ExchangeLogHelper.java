/*
 * Collects BLE exchange log lines in a shared static buffer while the BLE log setting is on, and
 * also writes each line to the Android log. init resets the buffer, i and e append lines, and
 * processExchangeLog shows the collected text in an alert and logs it as an error. Each call reads
 * the setting again, so turning it off stops collection at once.
 */
package com.lanralio.freebee.util;

import android.content.Context;
import android.util.Log;

import com.lanralio.freebee.App;
import com.lanralio.freebee.R;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.util.LogUtil;
import com.belmetor.getTogether.android.ui.UIHelper;

public class ExchangeLogHelper {
    /**
     * Public and static, so every caller appends to the same buffer until init replaces it.
     */
    public static StringBuffer sb = new StringBuffer();

    private static boolean enable(){
        return AppConfig.getInstance().settings.isEnableBleLog();
    }

    public static void init(){
        if (enable()) {
            sb = new StringBuffer();
        }
    }

    public static String retreiveLog(){
        // Returns null rather than the buffered text when logging is off.
        if (!enable()){
            return null;
        }

        return sb.toString();
    }

    public static void processExchangeLog(Context context, boolean isSuccessful){
        if (enable()){
            UIHelper.showAlert(context, App.getInstance().getString(R.string.notice),
                    sb.toString(),
                    App.getInstance().getString(R.string.OK), null);
            LogUtil.error(null, isSuccessful ? "Success Exchange\n" : "Fail Exchange\n", sb.toString());
        }
    }

    public static void i(String tag, String info){
        if (enable()) {
            Log.i(tag, info);
            sb.append(info).append('\n');
        }
    }


    public static void e(String tag, String error){
        if (enable()) {
            Log.e(tag, error);
            sb.append(error).append('\n');
        }
    }
}
