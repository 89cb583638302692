/*
 * Holds the data payload that HttpApi's login, register, initApp, getIpLocation, report and logout
 * calls return: a user id, a new-version flag, the server time and two strings, each with a plain
 * getter and setter.
 */
package com.talrito.zhiweibao.model;

public class InitApp {

    private String uid;
    /**
     * Primitive boolean, so it reads false when never set.
     */
    private boolean is_new_version;
    private String server_time;
    private String is_build;
    private String info;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isIs_new_version() {
        return is_new_version;
    }

    public void setIs_new_version(boolean is_new_version) {
        this.is_new_version = is_new_version;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getIs_build() {
        return is_build;
    }

    public void setIs_build(String is_build) {
        this.is_build = is_build;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
