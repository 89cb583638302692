package com.talrito.zhiweibao.model;

/**
 * state: "1" guest; "1"/"2" may bind a phone, "3" may bind WeChat, "4" all bound. is_vip: "1" or "0".
 */
public class UserInfo {
    private String id;
    private String nickname;
    private String avatar;
    private String state;
    private String is_vip;
    private String vip_time;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getState() {
        return state;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getVip_time() {
        return vip_time;
    }
}
