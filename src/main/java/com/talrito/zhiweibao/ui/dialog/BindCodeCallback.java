/*
 * Handles a successful friend-binding request from ShareCodeDialog: it shows a toast, dismisses
 * the dialog, then calls its call with an empty string.
 */
package com.talrito.zhiweibao.ui.dialog;

import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.model.ShareImgUrl;
import com.talrito.zhiweibao.utils.ToastUtils;

class BindCodeCallback extends HttpResultContent<ShareImgUrl> {
    final ShareCodeDialog shareCodeDialog;

    BindCodeCallback(ShareCodeDialog shareCodeDialog) {
        this.shareCodeDialog = shareCodeDialog;
    }

    @Override
    public void success(ShareImgUrl data) {
        ToastUtils.makeToast(shareCodeDialog.getContext(), "好友绑定成功");
        shareCodeDialog.dismiss();
        shareCodeDialog.call.close("");
    }
}
