/*
 * Looks up class metadata and accessor methods by reflection. loadClassMappingInfo builds a
 * CacheClassInfo holding a class and its declared fields, and stores it in a static map so that
 * later calls for the same class reuse it. setter finds a public "set" method by name and
 * parameter type and invokes it. Reflection failures are printed, not thrown.
 */
package com.belmetor.getTogether.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionHelper {

    /**
     * Shared by every caller for the life of the process; entries are added but never removed.
     */
    private static HashMap<String, CacheClassInfo> classMapping = new HashMap<String, CacheClassInfo>();


    /**
     * <li>Cache the class info keyed by the fully qualified class name</li>
     * <li>load the declared fields by name</li>
     *
     * @param objType
     * @return
     */
    public static CacheClassInfo loadClassMappingInfo(Class objType) {
        // The fully qualified name is the cache key, so two classes with the same simple name in
        // different packages get separate entries.
        String tableName = objType.getName();
        CacheClassInfo clsInfo;
        if (classMapping.containsKey(tableName)) {
            // On a hit, the same CacheClassInfo instance built on the first call is returned.
            clsInfo = classMapping.get(tableName);
        } else {
            clsInfo = new CacheClassInfo();
            clsInfo.setClassInfo(objType);
            HashMap<String, Field> fields = new HashMap<String, Field>();
            // getDeclaredFields includes private fields but not inherited ones.
            for (Field info : objType.getDeclaredFields()) {
                fields.put(info.getName(), info);
            }
            clsInfo.setFields(fields);
            classMapping.put(tableName, clsInfo);
        }
        return clsInfo;
    }


    public static void getter(Object obj, String att) {
        try {
            Method method = obj.getClass().getMethod("get" + att);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setter(Object obj, String att, Object value,
                              Class<?> type) {
        try {
            // att must already be capitalised, so "Name" finds setName. type must match the
            // declared parameter class exactly, for example int.class rather than Integer.class
            // for setAge(int).
            Method method = obj.getClass().getMethod("set" + att, type);
            method.invoke(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
