/*
 * Collects a name and an 11-digit phone number for an SOS contact, submits them through
 * Http.addSOSUser and reports back to the caller through Call.close. The fields can be filled from
 * the constructor strings in initData, or from a CheckMyFriendInfo event that arrives while the
 * dialog is started. The contacts button closes the dialog with "into_tel" once READ_CONTACTS is
 * granted. The friend-list button fetches friends and opens MyFriendsActivity with them.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResultContent;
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

public class AddSOSUserDialog extends BaseDialog {

    private LinearLayout friend_list_check;
    private EditText name;
    private EditText phone;

    /**
     * Callback that receives "" after a successful add and "into_tel" after contacts permission is
     * granted.
     */
    Call call;
    BaseActivity activity;
    private String nameStr;
    private String phoneStr;

    public AddSOSUserDialog(@NonNull BaseActivity context,String nameStr, String phoneStr, Call call) {
        super(context);
        this.call=call;
        this.activity=context;
        this.nameStr=nameStr;
        this.phoneStr=phoneStr;
    }

    @Override
    protected void initView() {
        friend_list_check=findViewById(R.id.friend_list_check);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
    }

    @Override
    protected void initData() {
        // Relies on initView having already bound name and phone. The fields are filled only when
        // both strings are non-null and the name is non-empty, so an empty phone is still copied.
        // ASCII spaces are stripped, so "138 0000 0000" becomes "13800000000".
        if(phoneStr!=null&&nameStr!=null&&!nameStr.equals("")){
            name.setText(nameStr.replaceAll(" ",""));
            phone.setText(phoneStr.replaceAll(" ",""));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.add_sos_user_dialog;
    }

    @Override
    protected void setListener() {
        findViewById(R.id.user_tel).setOnClickListener(v->{
            check();
        });
        friend_list_check.setOnClickListener(v->{
            // The fetched list is passed to MyFriendsActivity under the "list" extra, and this
            // dialog is not dismissed.
            Http.getInstance().getPhoneFriend(new HttpResultContent<ArrayList<FriendList>>() {
                @Override
                public void success(ArrayList<FriendList> list) {
                    activity.startActivity(new Intent(activity, MyFriendsActivity.class)
                            .putParcelableArrayListExtra("list",list));
                }
            });
        });
        findViewById(R.id.close).setOnClickListener(v->{
           dismiss();
        });
        findViewById(R.id.submit).setOnClickListener(v->{
            // Lengths are counted after spaces are removed, so "138 0000 0000" passes with 11
            // characters. A name with an 11-character phone is submitted. A name with any other
            // phone length prompts for the phone, and an 11-character phone with no name prompts
            // for the name. When both checks fail, nothing is shown.
            if(name.getText().toString().replaceAll(" ","").length()>=1
                    &&phone.getText().toString().replaceAll(" ","").length()==11){
                Http.getInstance().addSOSUser(this,
                        name.getText().toString().replaceAll(" ",""),
                        phone.getText().toString().replaceAll(" ",""),
                        new HttpResultNullDate<SOSListDate>() {
                    @Override
                    public void success() {
                        ToastUtils.makeToast(activity,"添加成功");
                        // On success the dialog dismisses before it notifies the caller with an
                        // empty string.
                        dismiss();
                        call.close("");
                    }
                });
            }else if(name.getText().toString().replaceAll(" ","").length()>=1){
                ToastUtils.makeToast(activity,"请填写手机号");
            }else if(phone.getText().toString().replaceAll(" ","").length()==11){
                ToastUtils.makeToast(activity,"请填写名称");
            }
        });
    }

    @SuppressLint("CheckResult")
    private void check(){
        // requestEach emits a Permission result. Only a grant dismisses the dialog and passes
        // "into_tel" to the caller, and both refusal branches show the same toast asking the user
        // to enable contacts access.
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
        // Registration lasts from onStart to onStop, so CheckMyFriendInfo events are received only
        // while the dialog is started.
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
