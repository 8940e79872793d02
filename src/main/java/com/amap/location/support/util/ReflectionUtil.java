/*
 * Calls a method by name on an object through reflection, taking the parameter types from the
 * runtime classes of the arguments. invokeMethodInt wraps it and unboxes an int result.
 */
package com.amap.location.support.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /**
     * 通过实例和方法名反射调用方法
     */
    public static Object invokeMethod(Object instance, String MethodName, Object... argsType) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
        Object object = null ;
        try {
            Class<?> cinstance = instance.getClass();
            Class<?>[] parames = new Class<?>[argsType.length];

            int k = 0;
            // A null argument throws NullPointerException here. Integer maps to int, but other
            // wrappers such as Long stay boxed, so a method taking long is not found.
            for (final Object item : argsType) {
                parames[k] = item.getClass();
                // Integer 参数按 int 查找方法
                if (parames[k] == Integer.class) {
                    parames[k] = int.class;
                }
                k++;
            }
            // getDeclaredMethod needs an exact type match on the instance's own class, so
            // inherited methods, and methods declared with supertype parameters, raise
            // NoSuchMethodException.
            Method method = cinstance.getDeclaredMethod(MethodName, parames);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            object = method.invoke(instance, argsType);
        }catch (IllegalAccessException illege) {
            throw illege;
        }catch (NoSuchMethodException nomethod) {
            throw nomethod;
        }catch (InvocationTargetException invoke) {
            throw invoke;
        }

        return object;
    }


    public static int invokeMethodInt(Object instance, String MethodName, Object... argsType) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object object = invokeMethod(instance, MethodName, argsType);
        // A null result throws NullPointerException and any non-Integer result throws
        // ClassCastException.
        return (Integer) object;
    }
}
