/*
 * Builds a new XStream for a root class on each call and uses it to convert objects to and from
 * XML. Each instance ignores unknown elements and is set up for annotations in one of two ways. It
 * also aliases each reachable application class by its simple name, found by walking declared
 * field types recursively and skipping classes whose names contain "java.", "org.apache" or
 * "javax.".
 */
package com.belmetor.getTogether.utility;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * class for xml parse
 *
 */
public class SerializationHelper {
    public static XStream getXStream(Class<?> clazz) {
        return getXStream(clazz, false);
    }

    public static XStream getXStream(Class<?> clazz, boolean annotations) {
        XStream xstream = new XStream();
        // XML elements with no matching field are skipped rather than causing an error.
        xstream.ignoreUnknownElements();
        // When true, annotations on clazz are processed up front; otherwise XStream detects them
        // on each type as it meets it.
        if (annotations) {
            xstream.processAnnotations(clazz);
        } else {
            xstream.autodetectAnnotations(true);
        }

        // Aliasing runs after the annotation setup, so simple-name aliases are added only for
        // classes that carry no XStreamAlias.
        aliasXStreamField(xstream, clazz);
        return xstream;
    }

    private static void aliasXStreamField(XStream xstream, Class<?> clazz) {
        aliasXStreamField(xstream, clazz, new HashSet<Class<?>>());
    }

    private static void aliasXStreamField(XStream xstream, Class<?> clazz, Set<Class<?>> visited) {
        // The visited set stops recursion on cycles, such as a class with a field of its own type.
        if (!visited.add(clazz))
            return;
        if (clazz.getName().indexOf("java.") == -1
                && clazz.getName().indexOf("org.apache") == -1
                && clazz.getName().indexOf("javax.") == -1) {
            XStreamAlias fieldAlibs = clazz.getAnnotation(XStreamAlias.class);
            // Classes annotated with XStreamAlias keep their own alias and get no simple-name
            // alias.
            if (fieldAlibs == null)
                xstream.alias(clazz.getSimpleName(), clazz);
        }
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            // Skips the hidden outer-instance field that inner classes have.
            if (f.getName().contains("this$"))
                continue;
            Class<?> complexType = f.getType();
            // Interfaces and primitives have no generic superclass, so the field's own generic
            // type is used. A List<Order> field therefore resolves to Order, while for an
            // ArrayList<Order> field the argument is a type variable and the field type is kept.
            Type genType = f.getType().getGenericSuperclass();
            if (genType == null)
                genType = f.getGenericType();
            if (genType instanceof ParameterizedType) {
                Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
                // Only the first type argument is used, so a Map<K, V> field follows K.
                if (null != params && params.length > 0 && params[0] instanceof Class) {
                    // 先默认取List保存的第一个类型为对比类型
                    complexType = (Class<?>) params[0];
                }
            }

            // Only application types are walked further; the root class's fields are walked
            // whatever its name.
            if (complexType.getName().indexOf("java.") == -1 && complexType.getName().indexOf("org.apache") == -1
                    && complexType.getName().indexOf("javax.") == -1)
                aliasXStreamField(xstream, complexType, visited);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromXmlString(Class<T> clazz, String xml, boolean annotations) {
        // The cast is unchecked, so a root element of a different type fails only when the caller
        // assigns the result.
        return (T) getXStream(clazz, annotations).fromXML(xml);
    }

    public static <T> String toXmlString(T obj, boolean annotations) {
        // A null object gives an empty string instead of XML.
        return obj == null ? "" : getXStream(obj.getClass(), annotations).toXML(obj);
    }
}
