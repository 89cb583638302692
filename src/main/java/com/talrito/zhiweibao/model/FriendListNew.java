/*
 * Wraps the message rows in one list. Each ListBean row can be edited after parsing, except for
 * uf_id.
 */
package com.talrito.zhiweibao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list. A row of type 1 is a request to see the user's location.
 */
public class FriendListNew {
    /**
     * Initialized so that a response omitting "list" yields an empty list rather than null, since
     * the no-argument constructor runs the initializer before Gson sets any field.
     */
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One message row. Its setters let client code rewrite a row's type, text, time and icon, but
     * uf_id comes only from the parsed data.
     */
    public static class ListBean {
        private int type;
        private String uf_id;
        private String title;
        private String content;
        private String cr_time;
        private String icon;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUf_id() {
            return uf_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCr_time() {
            return cr_time;
        }

        public void setCr_time(String cr_time) {
            this.cr_time = cr_time;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
