package com.talrito.zhiweibao.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrito.zhiweibao.utils.Utils;

/**
 * Values kept by Keys in their own preferences file ("user"), apart from SPUtil's.
 */
public class User {

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void put(Keys key, String value) {
        sp().edit().putString(key.name(), value).apply();
    }

    public static String get(Keys key) {
        return get(key, null);
    }

    public static String get(Keys key, String value) {
        return sp().getString(key.name(), value);
    }
}
