/*
 * Loads a Properties set once, in the constructor, from either a classpath resource or an Android
 * asset. Typed getters then parse values and fall back to the caller's default. Load errors are
 * logged and leave the set empty, so every getter returns its default. getPropertyValue is a
 * one-shot static lookup that reloads the file on each call.
 */
package com.belmetor.getTogether.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Read properties with string,int,float,long,boolean is supported to get
 *
 */
public class PropertiesHelper {
    /**
     * Holds the loaded key/value pairs; it stays empty if loading failed.
     */
    protected Properties p;

    public PropertiesHelper(String propertyFileName, Class callCls) {
        this.p = new Properties();
        InputStream in = null;
        try {
            // The path is rooted at the parent of the caller's package. For a class in
            // com.belmetor.getTogether.utility and "app.properties", it becomes
            // "/com/belmetor/getTogether/app.properties".
            propertyFileName = getClassPath(callCls) + propertyFileName;
            in = callCls.getResourceAsStream(propertyFileName);
            // A missing resource yields a null stream, which leaves the properties empty without
            // logging an error.
            if (in != null) p.load(in);
        } catch (IOException e) {
            LoggerHelper.WriteError(null, "load " + propertyFileName + " into Constants error!");
        } finally {
            try {
                // Closing in finally releases the stream whether or not the load succeeded.
                if (in != null) in.close();
            } catch (IOException e) {
                LoggerHelper.WriteError(null, "close " + propertyFileName + " error!");
            }
        }
    }

    ;

    public PropertiesHelper(String assetPropertyFileName, Context callCls) {
        this.p = new Properties();
        InputStream in = null;
        // The name is relative to the assets root; a missing asset throws an IOException, which is
        // logged below.
        try {
            in = callCls.getAssets().open(assetPropertyFileName);//返回一个InputStream对象
            if (in != null) p.load(in);
        } catch (IOException e) {
            LoggerHelper.WriteError(null, "load " + assetPropertyFileName + " into Constants error!");
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                LoggerHelper.WriteError(null, "close " + assetPropertyFileName + " error!");
            }
        }
    }

    public String getStringProperty(String key, String defaultValue) {
        return p.getProperty(key, defaultValue);
    }

    public Long getLongProperty(String key, Long defaultValue) {
        // A missing key becomes "", which makes the getter return the default.
        String val = p.getProperty(key, "");
        if (!StringHelper.isNullOrEmpty(val)) {
            try {
                // A value that fails to parse prints a stack trace and keeps the default.
                defaultValue = Long.parseLong(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public Boolean getBoolProperty(String key, Boolean defaultValue) {
        String val = p.getProperty(key, "");
        if (!StringHelper.isNullOrEmpty(val)) {
            // Matching ignores case. Any other non-empty value returns false, not the default; for
            // example "yes" gives false and "true" gives true.
            val = val.toUpperCase();
            return "1".equals(val) || "Y".equals(val) || "TRUE".equals(val);
        }
        return defaultValue;
    }

    public int getIntProperty(String key, int defaultValue) {
        String val = p.getProperty(key, "");
        if (!StringHelper.isNullOrEmpty(val)) {
            try {
                // Values with spaces or decimals, such as "3.5", fail Integer.parseInt and return
                // the default.
                defaultValue = Integer.parseInt(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public float getFloatProperty(String key, float defaultValue) {
        String val = p.getProperty(key, "");
        if (!StringHelper.isNullOrEmpty(val)) {
            try {
                defaultValue = Float.parseFloat(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private static String getClassPath(Class cls) {
        // The last package segment is dropped. For example, package "a.b" gives "/a/", and a
        // single-segment package "foo" gives "/".
        String packageName = "/" + cls.getPackage().getName().replace('.', '/');
        return packageName.substring(0, packageName.lastIndexOf('/')) + "/";
    }

    /**
     * Reads the file again on every call and returns null when the file or the key is absent.
     */
    public static String getPropertyValue(String key, String propertyFileName, Class callCls) {
        InputStream in = null;
        Properties properties = new Properties();
        try {
            String resoucePath = getClassPath(callCls) + propertyFileName;
            LogDefault.info("load properties file:" + resoucePath);
            in = callCls.getResourceAsStream(resoucePath);
            if (in != null) properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {

            }
        }
        return properties.getProperty(key);
    }
}
