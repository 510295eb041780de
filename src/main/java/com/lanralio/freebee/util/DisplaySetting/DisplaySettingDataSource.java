/*
 * Loads the display-setting categories from the raw resource display_data and keeps them in a
 * static cache. The first call opens the resource, reads it into one string and parses that JSON
 * into a DisplaySettingCategoryList. Later calls return that same object, so a change one caller
 * makes to it is seen by every later caller.
 */
package com.lanralio.freebee.util.DisplaySetting;

import android.content.Context;
import android.content.res.Resources;

import com.lanralio.freebee.R;
import com.belmetor.getTogether.utility.JsonHelper;
import com.belmetor.getTogether.utility.LoggerHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DisplaySettingDataSource {

    /**
     * Stays null until a call fills it; while it is non-null, calls skip loading and return it
     * unchanged.
     */
    private static DisplaySettingCategoryList mDisplaySettingCategories = null;

    public static DisplaySettingCategoryList getDisplaySetting(Context context) {
        if (mDisplaySettingCategories == null) {
            int assetPropertyFileName = R.raw.display_data;

            InputStream in = null;
            try {
                in = context.getResources().openRawResource(assetPropertyFileName);
                if (in != null)
                    mDisplaySettingCategories = JsonHelper.fromJSON(inputStream2String(in), DisplaySettingCategoryList.class);
                else
                    mDisplaySettingCategories = new DisplaySettingCategoryList();
            } catch (Resources.NotFoundException e) {
                // Only a missing resource is caught here. An empty list is stored instead, so
                // callers still get a non-null list.
                LoggerHelper.WriteError(null, "load " + assetPropertyFileName + " into Constants error!");
                mDisplaySettingCategories = new DisplaySettingCategoryList();
            } finally {
                // The stream is closed in finally, so it is released whether parsing succeeded or
                // the lookup failed.
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        LoggerHelper.WriteError(null, "close " + assetPropertyFileName + " error!");
                    }
            }
        }
        return mDisplaySettingCategories;
    }


    /**
     * Joins the stream's lines with no separators, which drops line breaks but keeps JSON valid.
     * Returns null if reading throws and leaves closing the stream to the caller.
     */
    private static String inputStream2String(InputStream is) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            LoggerHelper.WriteError(null, "load stream to string error");
        }
        return null;
    }
}
