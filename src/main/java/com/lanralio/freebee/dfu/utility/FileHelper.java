/*
 * Keeps firmware files in a "firmware" folder under the app's internal files directory.
 * copyResourceFile copies a named asset into that folder, and getFirmwareFile resolves a name to
 * its path there without checking that the file exists. Both go through getFirmwareDir, which
 * creates the folder the first time it is missing.
 */
package com.lanralio.freebee.dfu.utility;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanralio.freebee.core.ui.MainApplicationBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
    private static final String TAG = "FileHelper";

    public static File getFirmwareFile(final Context context, String firmwareFileName)
    {
        File dir = getFirmwareDir();

        File result = new File(dir, firmwareFileName);
        return result;
    }

    private static File getFirmwareDir()
    {
        File dir = new File(MainApplicationBase.getContext().getFilesDir(), "firmware");
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * Copies the given asset file into the firmware directory in the app's internal storage.
     * Returns null if the copy failed.
     * @param firmwareFileName
     */
    public static File copyResourceFile(final Context context, String firmwareFileName)
    {
        PreferenceManager.getDefaultSharedPreferences(context);

        File dir = getFirmwareDir();

        // Any earlier copy with this name is deleted before writing.
        new File(dir, firmwareFileName).delete();

        File result = new File(dir, firmwareFileName);
        if (!copyRawResource(context, firmwareFileName, result))
            result = null;

        return result;
    }

    private static boolean copyRawResource(final Context context, String firmwareFileName, File output) {
        boolean completed = false;
        try {
            final InputStream inputStream = context.getAssets().open(firmwareFileName);
            final FileOutputStream outputStream = new FileOutputStream(output);

            final byte[] buffer = new byte[1024];
            try {
                int size = 0;
                // read returns -1 at the end of the asset, which ends the loop; each pass writes
                // only the size bytes just read into the 1024-byte buffer.
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }
            } finally {
                inputStream.close();
                outputStream.close();
            }
            // Reached only when the copy and both closes succeed; an IOException skips it and
            // leaves false, so copyResourceFile returns null.
            completed = true;

        } catch (IOException e) {
            DebugLogger.e(TAG, "Error while copying HEX file " + e.toString());
        }

        return completed;
    }
}
