/*
 * A read-only holder for a share's link, title and description, whose private fields have no
 * setters.
 */
package com.talrito.zhiweibao.model;

/**
 * The web page shared to WeChat.
 */
public class ShareModel {
    private String link;
    private String title;
    private String content;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
