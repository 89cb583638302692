/*
 * One order model covers several payment routes, and the fields of any route the response does not
 * fill stay null.
 */
package com.talrito.zhiweibao.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order: info for the mini-program payment, alipay/alipay2 order strings, or the wxpay request.
 */
public class WeChatOrder {
    private String info;
    private String alipay;
    private String alipay2;
    private WxpayBean wxpay;

    public String getInfo() {
        return info;
    }

    public String getAlipay() {
        return alipay;
    }

    public String getAlipay2() {
        return alipay2;
    }

    public WxpayBean getWxpay() {
        return wxpay;
    }

    /**
     * Holds the WeChat pay request fields, all kept as strings, timestamp included.
     */
    public static class WxpayBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * "package" is a Java keyword, so the field is named packageX and SerializedName maps the
         * JSON key onto it.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
