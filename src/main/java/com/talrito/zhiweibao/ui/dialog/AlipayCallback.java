/*
 * Starts an Alipay payment for PayDialog once its order request succeeds. The SDK call runs on a
 * new thread, and the result map is handed to the dialog's handler as message 0.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.talrito.zhiweibao.utils.SPUtil;

import java.util.Map;

class AlipayCallback extends HttpResultContent<WeChatOrder> {
    final PayDialog payDialog;

    AlipayCallback(PayDialog payDialog) {
        this.payDialog = payDialog;
    }

    @Override
    public void success(WeChatOrder data) {
        // payV2 does not return until the payment flow ends, so it runs on a separate thread
        // instead of the callback's thread.
        Runnable runnable = () -> {

            // 构造PayTask 对象
            PayTask alipay = new PayTask(payDialog.activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = null;
            // Reads the same "pay_type" preference, with the same "alipay2" default, that
            // PayDialog used to request the order, so the string paid matches the order type asked
            // for. If the chosen field is null, result stays null and a message is still sent.
            if (SPUtil.getString("pay_type","alipay2").equals("alipay2")) {
                if (data.getAlipay2() != null) {
                    result = alipay.payV2(data.getAlipay2(), true);
                }
            } else {
                if (data.getAlipay() != null) {
                    result = alipay.payV2(data.getAlipay(), true);
                }
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            payDialog.mHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(runnable);
        payThread.start();
    }
}
