package com.talrito.zhiweibao.model;

/**
 * The version check: is_new "1" when a newer version exists, url to download it.
 */
public class UpDate {
    private String is_new;
    private String url;

    public String getIs_new() {
        return is_new;
    }

    public String getUrl() {
        return url;
    }
}
