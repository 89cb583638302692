/*
 * Holds one mutable boolean flag, set at construction and readable or replaceable later.
 */
package com.talrito.zhiweibao.model.eventBus;

public class PayOk {
    private boolean isOK;

    public PayOk(boolean isOK) {
        this.isOK = isOK;
    }

    public boolean isOK() {
        return isOK;
    }

    public void setOK(boolean OK) {
        isOK = OK;
    }
}
