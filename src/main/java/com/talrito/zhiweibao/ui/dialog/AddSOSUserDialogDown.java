/*
 * Variant of the SOS contact form themed with R.style.mydialog. It takes a name and a phone
 * number, validates only the phone, submits through Http.addSOSUser and notifies the caller
 * through Call.close. The fields are filled from the constructor strings in initData, or from
 * CheckMyFriendInfo events while the dialog is started. The contacts button closes the dialog with
 * "into_tel" once READ_CONTACTS is granted. The friend-list button opens MyFriendsActivity, or
 * shows a toast when the response carries no data.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.CheckMyFriendInfo;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.ui.activity.MyFriendsActivity;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class AddSOSUserDialogDown extends BaseDialog {
    private EditText name;
    private EditText phone;
    BaseActivity activity;
    /**
     * Receives "" after a successful add and "into_tel" after contacts permission is granted.
     */
    Call call;
    private RelativeLayout layout;
    private String nameStr;
    private String phoneStr;

    public AddSOSUserDialogDown(@NonNull BaseActivity context, String nameStr, String phoneStr, Call call) {
        super(context, R.style.mydialog);
        this.activity=context;
        this.call=call;
        this.nameStr=nameStr;
        this.phoneStr=phoneStr;
    }

    @Override
    protected int getLayout() {
        return R.layout.add_sos_user_dialog_down;
    }

    @Override
    protected void initView() {
        layout=findViewById(R.id.layout);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
    }

    @Override
    protected void initData() {
        // Needs initView to have run first. The values are copied only when both strings are
        // non-null and the name is non-empty, with ASCII spaces stripped.
        if(phoneStr!=null&&nameStr!=null&&!nameStr.equals("")){
            name.setText(nameStr.replaceAll(" ",""));
            phone.setText(phoneStr.replaceAll(" ",""));
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.user_tel).setOnClickListener(v->{
            check();
        });
        findViewById(R.id.close).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.friend_list_check).setOnClickListener(v->{
            // HttpResult separates two outcomes. success(list) opens MyFriendsActivity with the
            // list under the "list" extra, while the no-argument success() only shows a toast
            // saying there are no friends yet, and over() does nothing.
            Http.getInstance().getPhoneFriend(new HttpResult<ArrayList<FriendList>>() {
                @Override
                public void success(ArrayList<FriendList> list) {
                    activity.startActivity(new Intent(activity, MyFriendsActivity.class)
                            .putParcelableArrayListExtra("list",list));
                }

                @Override
                public void over() {
                }

                @Override
                public void success() {
                    ToastUtils.makeToast(getContext(),"您暂时还没有好友哦");

                }
            });
        });
        findViewById(R.id.submit).setOnClickListener(v->{
            // Only the phone is checked: after spaces are removed it must be exactly 11
            // characters, so "138 0000 0000" passes. The name may be empty and is sent with its
            // spaces stripped.
            if(phone.getText().toString().replaceAll(" ","").length()!=11){
                ToastUtils.makeToast(activity,"请填写正确的手机号");
                return;
            }
            Http.getInstance().addSOSUser(this,
                    name.getText().toString().replaceAll(" ",""),
                    phone.getText().toString().replaceAll(" ",""),
                    new HttpResultNullDate<SOSListDate>() {
                        @Override
                        public void success() {
                            ToastUtils.makeToast(activity,"添加成功");
                            // Dismisses before it notifies the caller with an empty string.
                            dismiss();
                            call.close("");
                        }
                    });
        });
    }

    @SuppressLint("CheckResult")
    private void check(){
        // Only a granted READ_CONTACTS result dismisses the dialog and passes "into_tel". Either
        // refusal shows the same toast.
        new RxPermissions(activity).requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                    if (permission.granted) {
                        dismiss();
                        call.close("into_tel");
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.makeToast(activity,"请开启获取通讯录权限后再试");
                    } else {
                        ToastUtils.makeToast(activity,"请开启获取通讯录权限后再试");
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkFriendInfo(CheckMyFriendInfo checkMyFriendInfo){
        name.setText(checkMyFriendInfo.getName().replaceAll(" ",""));
        phone.setText(checkMyFriendInfo.getPhone().replaceAll(" ",""));
    }
}
