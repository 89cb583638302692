/*
 * Dialog whose two close controls only dismiss it, while submit dismisses it and then calls
 * call.close(""), so the caller hears back only from submit.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;

public class HuaWeiPermissionDialog extends BaseDialog {

    private Call call;

    public HuaWeiPermissionDialog(@NonNull Context context, Call call) {
        super(context);
        this.call = call;
    }

    /**
     * Nothing is looked up or filled in, so the layout is shown as it is.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        findViewById(R.id.close2).setOnClickListener(view -> dismiss());
        // close("") runs after dismiss, so the caller acts with this dialog already gone.
        findViewById(R.id.submit).setOnClickListener(view -> {
            dismiss();
            call.close("");
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__huawei_permission;
    }

}
