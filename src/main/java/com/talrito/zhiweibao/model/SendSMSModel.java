package com.talrito.zhiweibao.model;

/**
 * An invitation SMS: the number and the text.
 */
public class SendSMSModel {
    private String tel;
    private String msg;

    public String getTel() {
        return tel;
    }

    public String getMsg() {
        return msg;
    }
}
