package com.talrito.zhiweibao.model;

/**
 * Event: a friend picked in MyFriendsActivity as an SOS contact.
 */
public class CheckMyFriendInfo {
    private String name;
    private String avatar;
    private String phone;

    public CheckMyFriendInfo(String name, String avatar, String phone) {
        this.name = name;
        this.avatar = avatar;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
