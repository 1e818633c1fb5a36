/*
 * Wraps Android SharedPreferences with typed get and put helpers. Every accessor except writeMap
 * resolves its file through getPreferencesByName, which caches one SharedPreferences per name and
 * falls back to a default file when the name is null or empty; the overloads without a name use
 * that default. Writes go through an Editor and apply(), which updates memory at once and writes
 * to disk in the background. Reads of long, float and int also accept values saved as strings, and
 * doubles are stored only as strings.
 */
package com.talrobex.framework.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class PreferenceUtils {

    public static final String KEY_LAST_LOG_FILENAME = "shared_key_last_log_filename";

    /**
     * Shared by all threads; every lookup and insert happens inside a synchronized block on this
     * map, so this class never creates two instances for one file name.
     */
    private static final HashMap<String, SharedPreferences> preferencesCache = new HashMap<String, SharedPreferences>();

    /**
     * A null or empty name maps to the file "<package>_<process name>_framework_preferences", with
     * the process name taken from ProcessUtils.getProcessName; any other name is used as the file
     * name as it is. Both branches cache the result under the file name they use.
     */
    private static SharedPreferences getPreferencesByName(String name) {
        Context context = AppContextHolder.getAppContext();
        SharedPreferences spf = null;
        if (!TextUtils.isEmpty(name)) {
            synchronized (preferencesCache) {
                spf = preferencesCache.get(name);
                if (spf == null) {
                    spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    preferencesCache.put(name, spf);
                }
            }
        } else {
            synchronized (preferencesCache) {
                String keyName = context.getPackageName() + "_" + ProcessUtils.getProcessName() + "_framework_preferences";
                spf = preferencesCache.get(keyName);
                if (spf == null) {
                    spf = context.getSharedPreferences(keyName, Context.MODE_PRIVATE);
                    preferencesCache.put(keyName, spf);
                }
            }
        }
        return spf;
    }

    public static SharedPreferences getPreferences(String name) {
        return getPreferencesByName(name);
    }

    public static void removePreference(String key) {
        removePreference(key, null);
    }

    public static void removePreference(String key, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void removePreferences(String[] keyList) {
        removePreferences(keyList, null);
    }

    /**
     * All removals share one editor and one apply, so the keys are removed together.
     */
    public static void removePreferences(String[] keyList, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        for (String key : keyList) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * long
     */
    public static void putLong(String key, long value) {
        putLong(key, value, null);
    }

    public static void putLong(String key, long value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, null);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type. The fallback
     * then parses a stored string, so "42" reads as 42. If that also fails because the value is
     * not a numeric string, defaultValue is returned.
     */
    public static long getLong(String key, long defaultValue, String name) {
        long value = defaultValue;
        SharedPreferences spf = getPreferencesByName(name);
        try {
            value = spf.getLong(key, defaultValue);
        } catch (Exception e) {
            try {
                value = Long.valueOf(spf.getString(key, null));
            } catch (Exception e1) {
            }
        }
        return value;
    }

    /**
     * float
     */
    public static void putFloat(String key, float value) {
        putFloat(key, value, null);
    }

    public static void putFloat(String key, float value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, null);
    }

    /**
     * Same fallback as getLong: a float stored as the string "1.5" reads as 1.5, and anything
     * unparsable yields defaultValue.
     */
    public static float getFloat(String key, float defaultValue, String name) {
        float value = defaultValue;
        SharedPreferences spf = getPreferencesByName(name);
        try {
            value = spf.getFloat(key, defaultValue);
        } catch (Exception e) {
            try {
                value = Float.valueOf(spf.getString(key, null));
            } catch (Exception e1) {
            }
        }
        return value;
    }

    /**
     * int
     */
    public static void putInt(String key, int value) {
        putInt(key, value, null);
    }

    public static void putInt(String key, int value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, null);
    }

    /**
     * Same fallback: "7" stored as a string reads as 7, while a string such as "7.0" fails
     * Integer.valueOf and yields defaultValue.
     */
    public static int getInt(String key, int defaultValue, String name) {
        int value = defaultValue;
        SharedPreferences spf = getPreferencesByName(name);
        try {
            value = spf.getInt(key, defaultValue);
        } catch (Exception e) {
            try {
                value = Integer.valueOf(spf.getString(key, null));
            } catch (Exception e1) {
            }
        }
        return value;
    }

    /**
     * double
     */
    public static double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, null);
    }

    /**
     * Doubles have no native SharedPreferences type, so they are kept as strings. A missing key
     * reads String.valueOf(defaultValue) and parses back to it, and an unparsable string also
     * gives defaultValue.
     */
    public static double getDouble(String key, double defaultValue, String name) {
        double value = defaultValue;
        SharedPreferences spf = getPreferencesByName(name);
        String valueString = spf.getString(key, String.valueOf(defaultValue));
        try {
            value = Double.valueOf(valueString);
        } catch (Exception e) {
        }
        return value;
    }

    public static void putDouble(String key, double value) {
        putDouble(key, value, null);
    }

    public static void putDouble(String key, double value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        // Stored through String.valueOf, so 0.1 becomes "0.1", which getDouble parses back.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    /**
     * boolean
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, null);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        // No string fallback here, unlike the numeric getters.
        boolean result = spf.getBoolean(key, defaultValue);
        return result;
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, null);
    }

    public static void putBoolean(String key, boolean value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * String
     */
    public static String getString(String key) {
        return getString(key, null, null);
    }

    public static String getString(String key, String defaultValue) {
        return getString(key, defaultValue, null);
    }

    /**
     * The one-argument getString passes null as the default, so it returns null for a missing key.
     */
    public static String getString(String key, String defaultValue, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        return spf.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static void putString(String key, String value, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putAll(ContentValues values) {
        putAll(values, null);
    }

    /**
     * Entries with null values are skipped rather than written as removals, and all writes share
     * one apply.
     */
    public static void putAll(ContentValues values, String name) {
        SharedPreferences spf = getPreferencesByName(name);
        Editor editor = spf.edit();
        for (Entry<String, Object> valueSet : values.valueSet()) {
            String key = valueSet.getKey();
            Object value = valueSet.getValue();
            if (value != null) {
                putValue(editor, key, value);
            }
        }
        editor.apply();
    }

    /**
     * Returns keys in the map's iteration order, an empty array for an empty file, and null only
     * if getAll gives null.
     */
    public static String[] getAllKeys(String name) {
        SharedPreferences preferences = getPreferencesByName(name);
        Map<String, ?> keyValues = preferences.getAll();
        String[] allKeys = null;
        if (keyValues != null) {
            Set<String> keys = keyValues.keySet();
            if (keys != null) {
                allKeys = new String[keys.size()];
                Iterator<String> iterator = keys.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    allKeys[i++] = iterator.next();
                }
            }
        }
        return allKeys;
    }

    /**
     * Only String, Integer, Long, Float and Boolean values are written; any other type in the
     * ContentValues, such as Double or byte[], is dropped without notice.
     */
    private static void putValue(Editor edt, String key, Object value) {
        if (value instanceof String) {
            edt.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edt.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edt.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            edt.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            edt.putBoolean(key, (Boolean) value);
        }
    }

    public static boolean contains(String key) {
        return contains(key, null);
    }

    public static boolean contains(String key, String name) {
        return getPreferencesByName(name).contains(key);
    }

    // 存入map数据
    public static void writeMap(String spName, Map<String, Object> map) {
        // Opens the file directly by spName rather than through the cache, so a null or empty
        // spName is not mapped to the default file. Each value is stored as its toString() text
        // with its own edit and apply.
        SharedPreferences sharedPreferences =AppContextHolder.getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            sharedPreferences.edit().putString((String) key, val.toString()).apply();
        }
    }

    public static void replaceAll(String spName, HashMap<String, String> valueMap) {
        // clear() is applied first, then each string is put and applied on the same editor, so the
        // file ends up holding just valueMap's entries. A null or empty spName targets the default
        // file.
        Editor mSharedEditor = getPreferencesByName(spName).edit();
        mSharedEditor.clear().apply();
        Iterator iter = valueMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            mSharedEditor.putString(key, valueMap.get(key)).apply();
        }
    }

    public static HashMap<String, String> getAll(String spName) {
        Map<String, ?> map = getPreferencesByName(spName).getAll();
        HashMap<String, String> hashMap = (HashMap<String, String>) map;
        return hashMap;
    }

}
