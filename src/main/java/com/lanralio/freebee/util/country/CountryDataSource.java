/*
 * Loads the country list from the asset country.json once, parses the file's text as JSON into a
 * CountryDataList and caches it in a static field. Later calls return the same cached object to
 * every caller.
 */
package com.lanralio.freebee.util.country;

import android.content.Context;

import com.belmetor.getTogether.utility.JsonHelper;
import com.belmetor.getTogether.utility.LoggerHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CountryDataSource {

    private static CountryDataList mCountryList = null;

    public static CountryDataList getDataSource(Context context) {
        if (mCountryList == null) {
            String assetPropertyFileName = "country.json";

            InputStream in = null;
            try {
                in = context.getAssets().open(assetPropertyFileName);
                if (in != null)
                    mCountryList = JsonHelper.fromJSON(inputStream2String(in), CountryDataList.class);
                else
                    mCountryList = new CountryDataList();
            } catch (IOException e) {
                // If the asset fails to open, an empty list is cached, so callers still get a
                // non-null result.
                LoggerHelper.WriteError(null, "load " + assetPropertyFileName + " into Constants error!");
                mCountryList = new CountryDataList();
            } finally {
                // The stream is closed in finally, whatever happened above.
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        LoggerHelper.WriteError(null, "close " + assetPropertyFileName + " error!");
                    }
            }
        }
        return mCountryList;
    }

    /**
     * Concatenates lines without line breaks and returns null if reading throws. It does not close
     * the stream; getDataSource does that.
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
