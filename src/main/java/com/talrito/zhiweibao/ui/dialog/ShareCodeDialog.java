package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.utils.ToastUtils;

public class ShareCodeDialog extends BaseDialog {

    private String code;
    private EditText share_code;
    private EditText nick_name;
    private String nickName;
    Call call;

    public ShareCodeDialog(@NonNull Context context, String shareUrl, String nickName, Call call) {
        super(context);
        // The code is the six characters at indexes 9 to 14 of shareUrl. A shareUrl shorter than
        // 15 characters throws StringIndexOutOfBoundsException here.
        this.code = shareUrl.substring(9, 15);
        this.call = call;
        this.nickName = nickName;
    }

    @Override
    protected void initView() {
        share_code = findViewById(R.id.share_code);
        nick_name = findViewById(R.id.nick_name);
    }

    @Override
    protected void initData() {
        share_code.setText(code);
        nick_name.setText(nickName);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        findViewById(R.id.close_img).setOnClickListener(view -> dismiss());
        findViewById(R.id.submit).setOnClickListener(view -> {
            // Spaces are removed from the name before checking and sending. For example, "a b"
            // becomes "ab", and a name made only of spaces is rejected. The code sent is the
            // share_code text, which starts as the one cut from shareUrl.
            if (share_code.getText().toString().length() == 6 && !nick_name.getText().toString().replaceAll(" " , "").equals("")) {
                Http.getInstance().bindUserInfo(share_code.getText().toString(), nick_name.getText().toString().replaceAll(" " , ""), new BindCodeCallback(this));
            }else ToastUtils.makeToast(getContext() , "请填写正确的邀请码和姓名哦");
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.share_code_dialog;
    }

}
