package com.talrito.zhiweibao.utils.MyUtils;

import android.os.Handler;
import android.os.Looper;

public final class UI {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UI() {
    }

    /**
     * Runs r on the main thread after delay ms.
     */
    public static void sleepRun(long delay, Runnable r) {
        handler.postDelayed(r, delay);
    }
}
