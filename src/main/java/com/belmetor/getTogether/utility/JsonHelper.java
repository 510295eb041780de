/*
 * Converts objects to JSON text and back by reflection. toJSON walks the value with toJsonValue,
 * turning each part into an org.json value, and renders the result. fromJSON parses the text with
 * JSONTokener and hands the parsed value and the target type to fromJsonValue, which recurses
 * using the generic type information. rawType and typeArgument resolve generic types, and
 * newInstance and newCollection create the targets. Both directions use getFields, so they see the
 * same field set. Any failure inside is rethrown as IllegalArgumentException.
 */
package com.belmetor.getTogether.utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps objects to JSON text and back through their fields, by field name. Static and transient
 * fields are skipped and null fields are left out. Dates are written as epoch milliseconds and
 * enums by name. A class read back needs a no-argument constructor (of any visibility); a List
 * subclass such as "class Xs extends ArrayList&lt;X&gt;" takes its element type from its
 * superclass.
 */
public class JsonHelper {

    public static String toJSON(Object obj) {
        try {
            // String.valueOf renders the org.json value, so a top-level number or string comes
            // back as its plain text (5 gives "5") and null gives "null".
            return String.valueOf(toJsonValue(obj));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot write " + obj.getClass().getName() + " as JSON", e);
        }
    }

    /**
     * Null or empty text gives null. Text that does not fit the class throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJSON(String json, Class<T> cls) {
        if (StringHelper.isNullOrEmpty(json)) {
            return null;
        }
        try {
            // nextValue yields a JSONObject, JSONArray, String, Boolean, Number or
            // JSONObject.NULL, and fromJsonValue dispatches on that together with the target
            // class.
            return (T) fromJsonValue(new JSONTokener(json).nextValue(), cls);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read JSON as " + cls.getName(), e);
        }
    }

    private static Object toJsonValue(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Checked before the field walk at the end, so enums and chars are never taken apart field
        // by field.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        // Reflective Array access handles primitive arrays such as int[] as well as object arrays.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, so a key 3 is written as "3".
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return object;
        }
        // Reached only for plain objects; superclass fields are included through getFields.
        for (Field field : getFields(value.getClass())) {
            Object fieldValue = field.get(value);
            if (fieldValue != null) {
                object.put(field.getName(), toJsonValue(fieldValue));
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJsonValue(Object json, Type type) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> cls = rawType(type);
        // An Object target, such as the element type of a raw List, keeps the org.json value
        // itself (a JSONObject stays a JSONObject).
        if (cls == Object.class) {
            return json;
        }
        if (cls == String.class) {
            return json.toString();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            // Text is accepted too: "true" in any case gives true and any other text gives false.
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (cls == char.class || cls == Character.class) {
            // An empty string has no first char and throws, which fromJSON wraps.
            return json.toString().charAt(0);
        }
        // Only numeric primitives remain here, since boolean and char were handled above.
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            return toNumber(json, cls);
        }
        if (cls == Date.class) {
            return new Date(toNumber(json, long.class).longValue());
        }
        if (cls.isEnum()) {
            return Enum.valueOf((Class<Enum>) cls, json.toString());
        }
        if (cls.isArray()) {
            JSONArray jsonArray = (JSONArray) json;
            // The generic component type is kept for the recursion, so a List<Date>[] still reads
            // its items as Date.
            Type componentType = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : cls.getComponentType();
            Object array = Array.newInstance(cls.getComponentType(), jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                Array.set(array, i, fromJsonValue(jsonArray.get(i), componentType));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            JSONArray jsonArray = (JSONArray) json;
            Collection<Object> collection = (Collection<Object>) newCollection(cls);
            // Item type from the declared type argument; for a raw collection it is Object, so
            // items stay org.json values.
            Type itemType = typeArgument(type, 0);
            for (int i = 0; i < jsonArray.length(); i++) {
                collection.add(fromJsonValue(jsonArray.get(i), itemType));
            }
            return collection;
        }
        JSONObject jsonObject = (JSONObject) json;
        if (Map.class.isAssignableFrom(cls)) {
            // An interface such as Map gets a LinkedHashMap, which keeps the JSON key order.
            Map<String, Object> map = cls.isInterface() ? new LinkedHashMap<String, Object>()
                    : (Map<String, Object>) newInstance(cls);
            // Index 1 is the value type; JSON keys are always strings.
            Type valueType = typeArgument(type, 1);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJsonValue(jsonObject.get(key), valueType));
            }
            return map;
        }
        // Fields absent from the JSON keep whatever the no-argument constructor gave them.
        Object result = newInstance(cls);
        for (Field field : getFields(cls)) {
            if (jsonObject.has(field.getName())) {
                Object fieldValue = fromJsonValue(jsonObject.get(field.getName()), field.getGenericType());
                // a JSON null leaves a primitive field at its default
                if (fieldValue != null || !field.getType().isPrimitive()) {
                    field.set(result, fieldValue);
                }
            }
        }
        return result;
    }

    private static Number toNumber(Object json, Class<?> cls) {
        // Parsing the text through BigDecimal lets any JSON number reach any width; the fractional
        // part is cut off, so "12.7" read as int gives 12.
        BigDecimal number = new BigDecimal(json.toString());
        if (cls == int.class || cls == Integer.class) {
            return number.intValue();
        } else if (cls == long.class || cls == Long.class) {
            return number.longValue();
        } else if (cls == double.class || cls == Double.class) {
            return number.doubleValue();
        } else if (cls == float.class || cls == Float.class) {
            return number.floatValue();
        } else if (cls == short.class || cls == Short.class) {
            return number.shortValue();
        } else if (cls == byte.class || cls == Byte.class) {
            return number.byteValue();
        }
        return number;
    }

    private static Collection<?> newCollection(Class<?> cls) throws Exception {
        if (!cls.isInterface()) {
            return (Collection<?>) newInstance(cls);
        }
        // Set interfaces get a LinkedHashSet; List, Collection and other interfaces get an
        // ArrayList.
        return Set.class.isAssignableFrom(cls) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        // Without a no-argument constructor this throws NoSuchMethodException, which fromJSON
        // wraps.
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // A zero-length array is built only to obtain its class, e.g. List<String>[] gives
            // List[].class.
            return Array.newInstance(rawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        // Type variables and wildcards fall back to Object.
        return Object.class;
    }

    /**
     * The index-th type argument of a parameterized type, or of the nearest parameterized
     * superclass of a plain class; Object when there is none.
     */
    private static Type typeArgument(Type type, int index) {
        // For class Xs extends ArrayList<X>, the walk moves from Xs to ArrayList<X>, and index 0
        // gives X.
        while (type instanceof Class && type != Object.class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // An argument that is itself a type variable, such as E in ArrayList<E>, is not usable
            // and falls back to Object.
            if (arguments.length > index
                    && (arguments[index] instanceof Class || arguments[index] instanceof ParameterizedType)) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    /**
     * Instance fields of the class and its superclasses, made accessible.
     */
    private static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Subclass fields come first, then each superclass in turn up to Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // left out.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
