/*
 * Wraps the SOS contact rows, each with an id, a name and a phone number. list has no initializer,
 * so a response without "list" leaves it null.
 */
package com.talrito.zhiweibao.model;

import java.util.List;

/**
 * The SOS contacts.
 */
public class SOSListDate {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String name;
        private String tel;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}
