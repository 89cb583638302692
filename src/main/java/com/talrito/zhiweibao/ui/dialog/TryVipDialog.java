/*
 * Free-membership offer dialog: submit dismisses it and calls call.close(""), while close only
 * dismisses.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;

public class TryVipDialog extends BaseDialog {


    /**
     * False means the offer was already used; initData then changes the text to say so.
     */
    private boolean isFirst;
    private Call call;
    private TextView text;

    public TryVipDialog(@NonNull Context context, boolean isFirst, Call call) {
        super(context);
        this.isFirst = isFirst;
        this.call = call;
    }

    @Override
    protected void initView() {
        text = findViewById(R.id.text);
    }

    @Override
    protected void initData() {
        // Replaces the layout's text, centers it and adds 30 px of top padding. When isFirst is
        // true, the layout's own text is left unchanged.
        if (!isFirst) {
            text.setText("您已经领取过免费会员啦～");
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 30, 0, 0);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        findViewById(R.id.submit).setOnClickListener(view -> {
            dismiss();
            call.close("");
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__try_vip;
    }

}
