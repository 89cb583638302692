/*
 * Asks the user to accept or refuse a request shown with name, sending the choice for id through
 * permissionSelect with state "1" for btn1 and "2" for btn2. Only the success callbacks dismiss
 * the dialog; over does nothing, so without a success the dialog stays open. Because dismiss is
 * overridden to call call.close(""), the caller is notified on every dismissal, both after a
 * choice succeeds and from the close button.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.utils.ToastUtils;

import java.util.List;

public class PermissionDialog extends BaseDialog {

    private String id;
    private Call call;
    private TextView text2;
    private String name;

    public PermissionDialog(@NonNull Activity activity, String id, String name, Call call) {
        super(activity);
        this.call = call;
        this.id = id;
        this.name = name;
    }

    @Override
    protected void initView() {
        text2 = findViewById(R.id.text2);
    }

    @Override
    protected void initData() {
        text2.setText(name);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn1).setOnClickListener(view -> {
            select(id,"1");
        });
        findViewById(R.id.btn2).setOnClickListener(view -> {
            select(id,"2");
        });
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
    }

    /**
     * Both success overloads do the same thing, so the reply body is never used. The toast follows
     * state: "1" shows agreement and anything else shows refusal.
     */
    private void select(String id,String state){
        Http.getInstance().permissionSelect(id, state, new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> data) {
                dismiss();
                if (state.equals("1")){
                    ToastUtils.makeToast(getContext(),"已同意");
                }else {
                    ToastUtils.makeToast(getContext(),"已拒绝");
                }
            }

            @Override
            public void success() {
                dismiss();
                if (state.equals("1")){
                    ToastUtils.makeToast(getContext(),"已同意");
                }else {
                    ToastUtils.makeToast(getContext(),"已拒绝");
                }
            }

            @Override
            public void over() {

            }
        });
    }

    /**
     * super.dismiss runs first, then close(""), and a second dismiss would notify the caller
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        call.close("");
    }

    @Override
    protected int getLayout() {
        return R.layout.share_img_dialog_layout;
    }

}
