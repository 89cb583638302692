/*
 * Shows an account name picked from AppConfig.APP_NAME and, when btn1 is tapped, copies it to the
 * clipboard, confirms with a toast and closes.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.utils.ToastUtils;

public class SaveWeChatDialog extends BaseDialog {

    private TextView text2;
    /**
     * initData replaces this value, so it only matters if initData has not run.
     */
    private String name = "wxaccount_a";

    public SaveWeChatDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void initView() {
        text2 = findViewById(R.id.text2);
    }

    @Override
    protected void initData() {
        // Only the one listed app name gives "wxaccount_b"; every other value falls to the default
        // and gives "wxaccount_a".
        switch (AppConfig.APP_NAME){
            case "定位宝":
                name = "wxaccount_b";
                break;
            default:
                name = "wxaccount_a";
                break;
        }
        text2.setText(name);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn1).setOnClickListener(view -> {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // "Label" is the clip's description label, not the copied text; name is the text.
            ClipData mClipData = ClipData.newPlainText("Label", name);
            // 将ClipData内容放到系统剪贴板里。
            if (cm != null) {
                cm.setPrimaryClip(mClipData);
            }
            ToastUtils.makeToast(getContext(),"复制成功");
            dismiss();
        });
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayout() {
        return R.layout.save_wechat_dialog;
    }

}
