/*
 * Confirmation dialog that sends a help request with the address given at construction when tongyi
 * is tapped, while close and butongyi only dismiss.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.http.Http;

public class SendSosDialog extends BaseDialog {

    private String address;

    public SendSosDialog(@NonNull Context context, String address) {
        super(context);
        this.address = address;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        findViewById(R.id.tongyi).setOnClickListener(view -> {
            // A null address is replaced by "" before the request, so sendHelp never gets null
            // from here, and the field keeps "" afterwards.
            if (address == null) address = "";
            // The dialog is not dismissed here; SendSosCallback dismisses it on success, and each
            // tap before that sends another request.
            Http.getInstance().sendHelp("0", address, new SendSosCallback(this));
        });
        findViewById(R.id.butongyi).setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__sos_send;
    }

}
