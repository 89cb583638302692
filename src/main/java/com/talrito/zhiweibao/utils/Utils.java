/*
 * Keeps the application context in a static field so static helpers can read screen metrics; init
 * must run before getContext, getWidth or dp2px.
 */
package com.talrito.zhiweibao.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Called once from the Application with the application context.
     */
    public static void init(Context context) {
        // Only the application context is kept, so a passed Activity is not held by the static
        // field.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Screen width in px.
     */
    public static int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds half up: 10 dp at density 2.75 is 27.5 + 0.5, giving
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
