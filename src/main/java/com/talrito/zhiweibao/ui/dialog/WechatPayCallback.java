/*
 * Turns the server's WeChat order into a PayReq and passes it to the WeChat SDK through
 * PayDialog's wxapi. The outcome is not handled here; PayDialog reports it when a PayOk event
 * reaches payOver.
 */
package com.talrito.zhiweibao.ui.dialog;

import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;

class WechatPayCallback extends HttpResultContent<WeChatOrder> {
    final PayDialog payDialog;

    WechatPayCallback(PayDialog payDialog) {
        this.payDialog = payDialog;
    }

    @Override
    public void success(WeChatOrder data) {
        PayReq request = new PayReq();
        request.appId = AppConfig.WX_APP_ID;
        // Every field comes from the order's wxpay part, so a null data.getWxpay() throws a
        // NullPointerException here.
        request.appId = data.getWxpay().getAppid();
        request.partnerId = data.getWxpay().getPartnerid();
        request.prepayId = data.getWxpay().getPrepayid();
        request.nonceStr = data.getWxpay().getNoncestr();
        request.timeStamp = data.getWxpay().getTimestamp();
        request.packageValue = data.getWxpay().getPackageX();
        request.sign = data.getWxpay().getSign();
        request.extData = "";
        // wxapi is set in PayDialog.initData, and if that has not run this call throws a
        // NullPointerException.
        payDialog.wxapi.sendReq(request);
    }
}
