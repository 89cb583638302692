// Stand-in for the Pangle ad SDK's TTAdSdk (plain, no ad network here; written from this app's callers).
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
