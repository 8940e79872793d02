/*
 * Looks up and calls methods by reflection, logging any failure under the "ReflectUtils" tag and
 * returning null in its place. A caller therefore can't tell a failed call from a method that
 * returned null.
 */
package com.xiaomi.location.common.util;

import com.xiaomi.location.common.log.Logger;

import java.lang.reflect.Method;

/**
 * Reflection helpers that report failure as null instead of throwing.
 */
public class ReflectUtils {
    public static Method getMethod(String className, String name, Class<?>... params) {
        try {
            // Only public methods, inherited ones included, are found; a missing class and a
            // missing method both end in the catch below.
            return Class.forName(className).getMethod(name, params);
        } catch (Exception e) {
            Logger.error("ReflectUtils", "no method " + className + "." + name);
            return null;
        }
    }

    /**
     * Calls a static method.
     */
    public static Object invoke(Method method, Object[] args) {
        return invoke(method, null, args);
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.error("ReflectUtils", "invoke failed: " + e);
            return null;
        }
    }
}
