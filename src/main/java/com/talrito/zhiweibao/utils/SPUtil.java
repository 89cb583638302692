/*
 * Static wrapper over one private SharedPreferences file. init must run before any other call,
 * since every method dereferences the field it sets. put commits synchronously and returns whether
 * the write succeeded, while remove and clear apply asynchronously and report nothing.
 */
package com.talrito.zhiweibao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static SharedPreferences sharedPreferences;
    private static int MODE = Context.MODE_PRIVATE;
    private final static String FILE_NAME = "mining_talrito";

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, MODE);
    }

    /**
     * Picks the setter by runtime type; anything not String, Boolean, Float or Integer is cast to
     * Long, so a Double throws ClassCastException and null throws when unboxed.
     */
    public static boolean put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            editor.putLong(key, (Long) object);
        }
        // commit blocks until the value is written to disk.
        return editor.commit();
    }

    public static String getString(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public static long getLong(String key, long value) {
        return sharedPreferences.getLong(key, value);
    }

    /**
     * The default is unboxed, so passing null throws.
     */
    public static Boolean getBoolean(String key, Boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public static int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public static float getFloat(String key, float value) {
        return sharedPreferences.getFloat(key, value);
    }

    public static void remove(String key) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.apply();
    }

    public static void clear() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();

    }
}
