/*
 * Notice dialog whose three buttons all dismiss it, while text1 and text2 open
 * AppPrivacyPolicyActivity and AppPrivacyPolicy2Activity without closing it. Because dismiss calls
 * call.close(""), the caller gets the same notice whichever button closes it, so it cannot tell
 * close, btn1 and btn2 apart.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy2Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicyActivity;

public class TipsDialog extends BaseDialog {

    private Call call;
    private Activity activity;

    public TipsDialog(@NonNull Activity activity, Call call) {
        super(activity);
        this.activity = activity;
        this.call = call;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.btn1).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.btn2).setOnClickListener(v -> {
            dismiss();
        });
        // The activity is started from the stored Activity, and the dialog stays shown behind it.
        findViewById(R.id.text1).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, AppPrivacyPolicyActivity.class));
        });
        findViewById(R.id.text2).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, AppPrivacyPolicy2Activity.class));
        });
    }

    /**
     * Every dismissal runs call.close("") after the base dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        call.close("");
    }

    @Override
    protected int getLayout() {
        return R.layout.tips_dialog;
    }

}
