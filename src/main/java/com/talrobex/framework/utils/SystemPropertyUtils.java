/*
 * Reads Android system properties by calling the static getters of android.os.SystemProperties
 * through reflection. Each method looks up the class and the matching method on every call and
 * invokes it with the caller's key and default. On any Throwable it logs a warning and returns the
 * default instead.
 */
package com.talrobex.framework.utils;

import java.lang.reflect.Method;

import ad.config.Logger;

public class SystemPropertyUtils {
    /**
     * Joined with "android.os." at each lookup to form the full class name.
     */
    private static final String SYSTEM_PROPERTIES_CLASS = "SystemProperties";

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        try {
            Class<?> spc = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method method = spc.getDeclaredMethod("getBoolean", String.class, boolean.class);
            // The receiver is null because the SystemProperties getters are static; the boxed
            // result is unboxed to the primitive return type.
            return (Boolean) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            Logger.warn(SYSTEM_PROPERTIES_CLASS, "getBoolean", key, e);
        }
        return defaultValue;
    }

    public static long getLongProperty(String key, long defaultValue) {
        try {
            Class<?> spc = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method method = spc.getDeclaredMethod("getLong", String.class, long.class);
            return (Long) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            Logger.warn(SYSTEM_PROPERTIES_CLASS, "getLong", key, e);
        }
        return defaultValue;
    }

    public static int getIntProperty(String key, int defaultValue) {
        try {
            Class<?> spc = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method method = spc.getDeclaredMethod("getInt", String.class, int.class);
            return (Integer) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            Logger.warn(SYSTEM_PROPERTIES_CLASS, "getInt", key, e);
        }
        return defaultValue;
    }

    public static String getProperty(String key) {
        // Starts from "" so a failed lookup returns an empty string rather than null.
        String value = "";
        try {
            Class<?> spc = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method method = spc.getDeclaredMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Throwable e) {
            Logger.warn(SYSTEM_PROPERTIES_CLASS, "get", key, e);
        }
        return value;
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> spc = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method method = spc.getDeclaredMethod("get", String.class, String.class);
            // defaultValue is passed through, so the underlying getter returns it when the key is
            // unset, and the catch returns it when reflection fails.
            return (String) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            Logger.warn(SYSTEM_PROPERTIES_CLASS, "get", key, e);
        }
        return defaultValue;
    }

}
