package com.talrito.zhiweibao.app;

/**
 * Holds the app status; StartActivity sets 1 before it opens MainActivity.
 */
public class AppStatusManager {
    private static AppStatusManager appStatusManager;
    private int appStatus;

    public static AppStatusManager getInstance() {
        if (appStatusManager == null) appStatusManager = new AppStatusManager();
        return appStatusManager;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
