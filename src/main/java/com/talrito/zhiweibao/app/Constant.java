package com.talrito.zhiweibao.app;

/**
 * SPUtil keys, and the api/rest method of the WeChat login.
 */
public class Constant {
    public static final String uid = "uid";
    public static final String AD_IS_SHOW = "ad_is_show";
    public static final String HUAWEI_AB_APP = "huawei_ab_app";
    public static final String show_uninstall_vip = "show_uninstall_vip";
    public static final String userName = "user_name";

    public static final String weChatLogin = "login.wx_login";
}
