package com.belmetor.getTogether.utility.exception;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in the app's files folder. init must be called once, at start, before the rest.
 */
public class FileHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The app's private files folder, e.g. "/data/data/&lt;package&gt;/files".
     */
    public static String getDocumentDicrectory() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    public static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String readText(File file) throws IOException {
        return readText(new FileInputStream(file));
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
