/*
 * Renames or deletes one friend identified by id. Submit sends the nickname, with spaces removed,
 * to Http.editUserNick, and delete calls Http.deleteFriend. Each reports success with a toast, a
 * call to Call.close with an empty string, and dismissal.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;

import java.util.List;

public class EditNameDialog extends BaseDialog {
    private EditText nick_name;
    Call call;
    /**
     * Friend id passed to both editUserNick and deleteFriend.
     */
    private String id;

    public EditNameDialog(@NonNull Context context,String id,Call call) {
        super(context);
        this.id=id;
        this.call=call;

    }

    @Override
    protected int getLayout() {
        return R.layout.edit_name_dialog;
    }

    @Override
    protected void initView() {
        nick_name=findViewById(R.id.nick_name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close_img).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.submit).setOnClickListener(v->{
            // There is no length check, so an empty or all-space nickname is sent as an empty
            // string.
            Http.getInstance().editUserNick(id, nick_name.getText().toString().replaceAll(" ", ""),
                    new HttpResult<List<FriendList>>() {
                // Only the no-data success() reacts; a response that carries a friend list is
                // ignored here.
                @Override
                public void success(List<FriendList> friendLists) {
                }

                @Override
                public void over() {

                }

                @Override
                public void success() {
                    ToastUtils.makeToast(getContext(),"修改成功");
                    call.close("");
                    dismiss();
                }
            });
        });
        findViewById(R.id.delete).setOnClickListener(v->{
            Http.getInstance().deleteFriend(id, new HttpResult<SOSListDate>() {
                // Both success overloads do the same thing. The toast uses Utils.getContext()
                // rather than the dialog's own context, and it is made after dismissal.
                @Override
                public void success(SOSListDate sosListDate) {
                    dismiss();
                    call.close("");
                    ToastUtils.makeToast(Utils.getContext(),"删除成功");
                }

                @Override
                public void over() {

                }

                @Override
                public void success() {
                    dismiss();
                    call.close("");
                    ToastUtils.makeToast(Utils.getContext(),"删除成功");
                }
            });
        });
    }
}
