// Stand-in for the Pangle ad SDK's TTAdNative (plain: there is no ad network here, so every load reports an error).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    private static final int NO_AD = -1;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Ignores timeoutMs and fetches nothing, unlike the real SDK: every load only posts onError to
     * the main looper.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        main.post(() -> listener.onError(NO_AD, noAd(slot)));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        main.post(() -> listener.onError(NO_AD, noAd(slot)));
    }

    private static String noAd(AdSlot slot) {
        return "no ad network: nothing to load for " + slot.codeId;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
