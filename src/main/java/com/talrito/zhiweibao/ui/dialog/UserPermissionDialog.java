/*
 * Shows one of three prompts about a friend's authorization, chosen by the state string given at
 * construction, and lets the user send an authorization request through the HTTP client. initView
 * binds the views first, and initData and setListener then fill in and wire up those views. Every
 * dismissal, whether from the close button, the submit button or a successful request, passes
 * through the overridden dismiss and so reports back through the callback.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.ShareModel;
import com.talrito.zhiweibao.utils.ToastUtils;

public class UserPermissionDialog extends BaseDialog {

    private TextView text1, text2, text3;
    private String id, state;
    private Call call;
    private RelativeLayout back_layout;
    private ImageView submit;

    public UserPermissionDialog(@NonNull Context context, String id, String state, Call call) {
        super(context);
        this.state = state;
        this.id = id;
        this.call = call;
    }

    @Override
    protected void initView() {
        back_layout = findViewById(R.id.back_layout);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        submit = findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
        // state must not be null, because a switch on a null String throws; any value other than
        // "1", "2" or "4" leaves the layout's own background, texts and button image in place.
        switch (state) {
            case "1":
                //没有授权
                back_layout.setBackgroundResource(R.mipmap.permission_dialog_back);
                text1.setText("暂未获得该好友的授权");
                text2.setText("对方允许您的的授权申请后可查看");
                text3.setText("开启手机通知后可随时收到对方的回复哟～");
                submit.setImageResource(R.mipmap.permission_btn_1);
                break;

            case "2":
                back_layout.setBackgroundResource(R.mipmap.permission_dialog_back2);
                text1.setText("正在申请该好友的授权");
                text2.setText("快去发消息告知对方吧～");
                text3.setText("向对方发消息可加速对方的同意时长哟～");
                submit.setImageResource(R.mipmap.permission_btn_2);
                break;

            case "4":
                back_layout.setBackgroundResource(R.mipmap.permission_dialog_back3);
                text1.setText("好友已拒绝您的申请");
                text2.setText("可再次发起授权申请");
                text3.setText("向对方发消息可加速对方的同意时长哟～");
                submit.setImageResource(R.mipmap.permission_btn_3);
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.user_permission_dialog;
    }


    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view->dismiss());

        submit.setOnClickListener(view->{
            // States "1" and "4" (refused) send a new request, and "2" (pending) only closes the
            // dialog; any other state makes the button do nothing.
            switch (state) {
                case "1":
                case "4":
                    send(id);
                    break;

                case "2":
                    dismiss();
                    break;
            }
        });


    }

    private void send(String userId) {
        // Only the two success callbacks dismiss the dialog. over() is empty, so a call that
        // reaches only over() leaves the dialog open for another tap.
        Http.getInstance().sendPermission(userId, new HttpResult<ShareModel>() {
            @Override
            public void success(ShareModel model) {
                ToastUtils.makeToast(getContext(),"申请成功");
                dismiss();
            }

            @Override
            public void success() {
                ToastUtils.makeToast(getContext(),"申请成功");
                dismiss();
            }

            @Override
            public void over() {
            }
        });
    }

    @Override
    public void dismiss() {
        // The callback runs after the base dismissal on every path, including the close button, so
        // the caller always hears that the dialog went away, and always with an empty string.
        super.dismiss();
        call.close("");
    }
}
