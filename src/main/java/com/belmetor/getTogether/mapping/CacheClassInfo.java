/*
 * A plain holder pairing a class with a map of its fields; both values are set and read only
 * through the accessors below, which do no checks or copying.
 */
package com.belmetor.getTogether.mapping;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The declared fields of one class, keyed by field name.
 */
public class CacheClassInfo {
    private Class classInfo;
    /**
     * Null until setFields is called.
     */
    private HashMap<String, Field> fields;

    public Class getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(Class classInfo) {
        this.classInfo = classInfo;
    }

    public HashMap<String, Field> getFields() {
        return fields;
    }

    public void setFields(HashMap<String, Field> fields) {
        this.fields = fields;
    }
}
