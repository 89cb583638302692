/*
 * Prompt with two buttons: close only dismisses, while submit dismisses and then calls Call.close
 * with an empty string.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;

public class GetVipDialog extends BaseDialog {
    /**
     * Notified only from the submit button.
     */
    private Call call;

    public GetVipDialog(@NonNull Context context,Call call) {
        super(context);
        this.call=call;
    }

    @Override
    protected int getLayout() {
        return R.layout.get_vip_dialog_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.submit).setOnClickListener(v->{
            dismiss();
            call.close("");
        });
    }
}
