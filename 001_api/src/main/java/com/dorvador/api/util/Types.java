/*
 * Provides loose conversions of untyped values to string, int and boolean, and reads generic type
 * arguments for AbstractOperate.
 */
package com.dorvador.api.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** 对象转换 */
public final class Types {

    public static String toString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            return (String) o;
        }
        return String.valueOf(o);
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3), and other values are parsed as text. "12"
     * gives 12, while "1.5" or "abc" gives def.
     */
    public static int toInt(Object o, int def) {
        if (o == null) {
            return def;
        }

        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else {
            String v = toString(o);
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                return def;
            }
        }
    }

    /**
     * Boolean values are returned as is; anything else is parsed from its text, so "TRUE" gives
     * true and "yes" gives false.
     */
    public static boolean toBool(Object o) {
        if (o.getClass() == boolean.class) {
            return (Boolean) o;
        } else if (o instanceof Boolean) {
            return (Boolean) o;
        } else {
            return Boolean.parseBoolean(toString(o));
        }
    }

    /**
     * Checks the class's own generic interfaces first, keeping the last parameterized one. Only
     * when none is parameterized does it use the direct superclass. It returns null when neither
     * is parameterized.
     */
    public static Type[] findPzdType(Class<?> c) {
        Type[] ts = null;
        // 优先从接口中查找
        for (Type t : c.getGenericInterfaces()) {
            if (t instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType)t;
                ts = pt.getActualTypeArguments();
            }
        }
        if (ts == null) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType)t;
                ts = pt.getActualTypeArguments();
            }
        }
        return ts;
    }
}
