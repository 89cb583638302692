/*
 * Confirms the deletion of one SOS entry by id. The tongyi button calls Http.deleteSos and the
 * butongyi button only dismisses. Every path that completes dismisses the dialog and calls
 * Call.close with an empty string.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.utils.ToastUtils;

public class DeleteUserSosDialog extends BaseDialog {
    /**
     * Entry id sent to deleteSos. It may be null, which the click listener handles.
     */
    private String id;
    Call call;

    public DeleteUserSosDialog(@NonNull Context context,String id,Call call) {
        super(context);
        this.id=id;
        this.call=call;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__sos_delete_user;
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
        findViewById(R.id.tongyi).setOnClickListener(v->{
            // A null id skips the request but still dismisses the dialog and notifies the caller,
            // after a toast asking the user to refresh.
            if (id==null){
                ToastUtils.makeToast(getContext(),"id错误，刷新后再试试吧");
                dismiss();
                call.close("");
                return;
            }
            Http.getInstance().deleteSos(id, new HttpResult<SOSListDate>() {
                // Both success overloads act the same way, so the result is handled whether or not
                // the response carries data. over() does nothing.
                @Override
                public void success(SOSListDate sosListDate) {
                    ToastUtils.makeToast(getContext(),"删除成功！");
                    dismiss();
                    call.close("");
                }

                @Override
                public void over() {

                }

                @Override
                public void success() {
                    ToastUtils.makeToast(getContext(),"删除成功！");
                    dismiss();
                    call.close("");

                }
            });
        });
        findViewById(R.id.butongyi).setOnClickListener(v->{
            dismiss();
        });
    }
}
