/*
 * Carries the x_id string that getXcxId returns as data.
 */
package com.talrito.zhiweibao.model;

public class XcxId {

    private String x_id;

    public String getX_id() {
        return x_id;
    }

    public void setX_id(String x_id) {
        this.x_id = x_id;
    }
}
