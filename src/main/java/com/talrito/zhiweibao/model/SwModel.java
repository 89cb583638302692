/*
 * Carries the sw_state string that getState and reportIMEI return as data.
 */
package com.talrito.zhiweibao.model;

public class SwModel {
    private String sw_state;

    public String getSw_state() {
        return sw_state;
    }

    public void setSw_state(String sw_state) {
        this.sw_state = sw_state;
    }
}
