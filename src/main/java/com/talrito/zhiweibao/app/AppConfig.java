package com.talrito.zhiweibao.app;

public class AppConfig {
    public static final String APP_NAME = "知位宝";
    public static final String APP_NAME_EN = "zhiweibao";

    /**
     * [0] is the api base of the server, [1] the base of its web pages. Both come from the system
     * property zhiweibao.server and must end with "/".
     */
    public static final String[] BaseUrl = {
            System.getProperty("zhiweibao.server", "http://localhost:8080/"),
            System.getProperty("zhiweibao.server", "http://localhost:8080/")};

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WECHAT_STATE = "YOUR_WECHAT_STATE";
    public static final String SMSToken = "YOUR_SMS_TOKEN";

    // true: login through LoginActivity / WeChat; false: one-key phone login
    public static boolean isWeChatLogin = false;
    // report the stored device ids after every login
    public static boolean isReportImei = true;
    // Huawei builds ask the huawei_AB_app switch at start
    public static boolean IS_HUAWEI = false;
}
