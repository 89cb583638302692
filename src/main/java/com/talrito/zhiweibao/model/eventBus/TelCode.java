/*
 * Wraps one string code, fixed at construction and only readable afterwards.
 */
package com.talrito.zhiweibao.model.eventBus;

public class TelCode {

    private String code;

    public TelCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
