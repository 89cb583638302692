package com.talrito.zhiweibao.model;

/**
 * state: "1" not registered, "2" registered, else already a friend.
 */
public class CheckPhoneNumber {
    private String nickname;
    private String state;

    public String getNickname() {
        return nickname;
    }

    public String getState() {
        return state;
    }
}
