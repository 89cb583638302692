/*
 * Completes SendSosDialog's help request: either success overload shows the same toast and
 * dismisses the dialog.
 */
package com.talrito.zhiweibao.ui.dialog;

import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.utils.ToastUtils;

class SendSosCallback implements HttpResult<SOSListDate> {
    final SendSosDialog sendSosDialog;

    SendSosCallback(SendSosDialog sendSosDialog) {
        this.sendSosDialog = sendSosDialog;
    }

    @Override
    public void success(SOSListDate data) {
        ToastUtils.makeToast(sendSosDialog.getContext(), "求救发送成功！");
        sendSosDialog.dismiss();
    }

    @Override
    public void success() {
        ToastUtils.makeToast(sendSosDialog.getContext(), "求救发送成功！");
        sendSosDialog.dismiss();
    }

    /**
     * Nothing happens here, so without a success the dialog stays open for another try.
     */
    @Override
    public void over() {

    }
}
