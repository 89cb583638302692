/*
 * Lets the user type or pick a phone number, looks it up on the server, and, for VIP users,
 * fetches a share message for that number and opens an SMS app with it. Typing updates a result
 * card whenever the text is exactly 11 characters long. The contacts picker started by check()
 * returns through onActivityResult, which writes the number into the same field and so runs the
 * same lookup. Non-VIP users who try to share get GetVipDialog, whose confirm fetches the pay list
 * and opens a VIP screen chosen by its temp_type.
 */
package com.talrito.zhiweibao.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.CheckPhoneNumber;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SendSMSModel;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.HuaWeiPermissionDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.wxapi.WeChat;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Each VIP gate reads getUserInfo().getIs_vip() at the moment of the click or response, so a
 * change made on a VIP screen takes effect without reopening this screen.
 */
public class CheckFriendActivity extends BaseActivity {


    /**
     * Phone number input; its TextWatcher drives the lookup card, the send button reads it, and
     * onActivityResult writes into it.
     */
    EditText edit_view;

    /**
     * Result card with nickname and registration state, shown only while the input is exactly 11
     * characters long.
     */
    private CardView info_layout;
    private TextView state;

    private TextView phone;

    private ImageView remove;
    private ImageView vip_img;

    private ImageView send;

    /**
     * Cleared on the first send click, so HuaWeiPermissionDialog appears at most once per activity
     * instance; later clicks run the VIP check directly.
     */
    private boolean isFirstShowHuaweiPermissionDialog = true;

    /**
     * Sets the status bar colour as a side step before handing the layout id to BaseActivity.
     */
    @Override
    protected int getLayout() {
        setBarColor(0, true);
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initView() {
        edit_view = findViewById(R.id.edit_view);
        info_layout = findViewById(R.id.info_layout);
        phone = findViewById(R.id.phone);
        state = findViewById(R.id.state);
        vip_img = findViewById(R.id.vip_img);
        send = findViewById(R.id.send);
        remove = findViewById(R.id.remove);


    }

    @Override
    protected void initData() {

    }

    /**
     * Refreshes the VIP icon each time the screen becomes visible, so returning from a VIP screen
     * shows the current state; is_vip "1" means VIP here as in every other check.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (getUserInfo().getIs_vip().equals("1")) {
            vip_img.setImageResource(R.mipmap.vip_img_over);
        } else {
            vip_img.setImageResource(R.mipmap.vip_img);
        }

    }


    @Override
    protected void setListener() {

        // Opens the contacts picker once the contacts permission is granted; the chosen number
        // comes back in onActivityResult.
        findViewById(R.id.tel_list).setOnClickListener(v -> {

            check();

        });
        findViewById(R.id.vip_img).setOnClickListener(v -> {

            startActivity(new Intent(this, VipGetActivity.class));

        });

        // Clearing the text fires onTextChanged with length 0, which hides the card and this
        // button.
        remove.setOnClickListener(v -> {
            edit_view.setText("");
        });

        findViewById(R.id.we_chat_share_layout).setOnClickListener(v -> {


            // A null user is treated like a non-VIP user, so sharing needs both a loaded user and
            // is_vip "1".
            if (getUserInfo() == null || !getUserInfo().getIs_vip().equals("1")) {

                new GetVipDialog(this, o -> {

                    Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {


                        @Override
                        public void success(NewPayListModel newPayListModel) {
                            // temp_type picks the VIP screen: "1" opens VipGetActivity2, "2"
                            // VipGetActivity3List, "3" VipGetActivity4, "4" VipGetActivity, and
                            // anything else VipGetActivity2. The same mapping is repeated in both
                            // send button branches below, so a change here must be made there too.
                            if (newPayListModel.getTemp_type().equals("1")) {
                                startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));
                            } else if (newPayListModel.getTemp_type().equals("2")) {

                                startActivity(new Intent(CheckFriendActivity.this, VipGetActivity3List.class));
                            } else if (newPayListModel.getTemp_type().equals("3")) {

                                startActivity(new Intent(CheckFriendActivity.this, VipGetActivity4.class));
                            } else if (newPayListModel.getTemp_type().equals("4")) {

                                startActivity(new Intent(CheckFriendActivity.this, VipGetActivity.class));
                            } else {
                                startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));

                            }
                        }
                    });
                }).show();

            } else {
                // VIP users share straight through WeChat with an empty string argument.
                WeChat.getInstance().sendToShare("");
            }
        });

        findViewById(R.id.back).setOnClickListener(v -> {

            finish();
        });

        // Only onTextChanged acts; the other two callbacks just log.
        edit_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.e("beforeTextChanged");


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e("onTextChanged");

                // Exactly 11 characters, e.g. "13800000000", starts a lookup; any change that
                // leaves the length at 11, including a paste or a picked contact, sends a new
                // request.
                if (s.length() == 11) {

                    info_layout.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);
                    phone.setText("搜索中..");
                    state.setText("");

                    Http.getInstance().checkPhoneNumber(s.toString(), new HttpResultContent<CheckPhoneNumber>() {

                        @Override
                        public void success(CheckPhoneNumber model) {
                            phone.setText(model.getNickname());
                            // State "1" shows not registered, "2" registered, and anything else
                            // friend already exists; the text is set in every case but made
                            // visible only for VIP users.
                            if (model.getState().equals("1")) {
                                if (getUserInfo().getIs_vip().equals("1")) {
                                    state.setVisibility(View.VISIBLE);
                                } else {
                                    state.setVisibility(View.GONE);
                                }
                                state.setText("未注册");
                            } else if (model.getState().equals("2")) {
                                if (getUserInfo().getIs_vip().equals("1")) {
                                    state.setVisibility(View.VISIBLE);
                                } else {
                                    state.setVisibility(View.GONE);
                                }
                                state.setText("已注册");
                            } else {
                                if (getUserInfo().getIs_vip().equals("1")) {
                                    state.setVisibility(View.VISIBLE);
                                } else {
                                    state.setVisibility(View.GONE);
                                }

                                state.setText("好友已存在");
                            }
                        }

                    });
                } else if (s.length() >= 1) {


                    // Covers 1 to 10 characters and also more than 11, e.g. a 12-digit paste hides
                    // the card but keeps the clear button.
                    info_layout.setVisibility(View.GONE);
                    remove.setVisibility(View.VISIBLE);

                } else if (s.length() == 0) {
                    info_layout.setVisibility(View.GONE);
                    remove.setVisibility(View.GONE);

                } else {
                    info_layout.setVisibility(View.GONE);
                    phone.setText("");
                    state.setText("暂未注册");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.e("afterTextChanged");

            }
        });

        send.setOnClickListener(v -> {


            // The dialog's close callback runs the same VIP check and SMS share as the else branch
            // below, whatever value the dialog passes to it.
            if (isFirstShowHuaweiPermissionDialog) {
                isFirstShowHuaweiPermissionDialog = false;

                new HuaWeiPermissionDialog(CheckFriendActivity.this, new BaseDialog.Call() {
                    @Override
                    public void close(Object yes) {


                        if (getUserInfo() == null || !getUserInfo().getIs_vip().equals("1")) {

                            new GetVipDialog(CheckFriendActivity.this, o -> {

                                Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {

                                    @Override
                                    public void success(NewPayListModel newPayListModel) {
                                        if (newPayListModel.getTemp_type().equals("1")) {
                                            startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));
                                        } else if (newPayListModel.getTemp_type().equals("2")) {

                                            startActivity(new Intent(CheckFriendActivity.this, VipGetActivity3List.class));
                                        } else if (newPayListModel.getTemp_type().equals("3")) {

                                            startActivity(new Intent(CheckFriendActivity.this, VipGetActivity4.class));
                                        } else if (newPayListModel.getTemp_type().equals("4")) {

                                            startActivity(new Intent(CheckFriendActivity.this, VipGetActivity.class));
                                        } else {
                                            startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));

                                        }
                                    }
                                });
                            }).show();
                        } else {

                            // The length test runs on the raw text, and spaces are stripped only
                            // afterwards for the request.
                            if (edit_view.getText().toString().length() == 11) {

                                Http.getInstance().sendPhoneShare(edit_view.getText().toString().replaceAll(" ", ""), new HttpResultContent<SendSMSModel>() {
                                    @Override
                                    public void success(SendSMSModel model) {
                                        // The server returns both the target number and the
                                        // message body; ACTION_SENDTO with an smsto URI opens an
                                        // SMS app pre-filled, and the user still sends it
                                        // themselves.
                                        Uri uri = Uri.parse("smsto:" + model.getTel());
                                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                        sendIntent.putExtra("sms_body", model.getMsg());
                                        startActivity(sendIntent);
                                    }
                                });
                            } else {
                                ToastUtils.makeToast(CheckFriendActivity.this, "请填写正确的手机号");
                            }


                        }
                    }
                }).show();
            } else {

                // Clicks after the first skip HuaWeiPermissionDialog and run the same gate
                // directly.
                if (getUserInfo() == null || !getUserInfo().getIs_vip().equals("1")) {

                    new GetVipDialog(this, o -> {

                        Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {

                            @Override
                            public void success(NewPayListModel newPayListModel) {
                                if (newPayListModel.getTemp_type().equals("1")) {
                                    startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));
                                } else if (newPayListModel.getTemp_type().equals("2")) {

                                    startActivity(new Intent(CheckFriendActivity.this, VipGetActivity3List.class));
                                } else if (newPayListModel.getTemp_type().equals("3")) {

                                    startActivity(new Intent(CheckFriendActivity.this, VipGetActivity4.class));
                                } else if (newPayListModel.getTemp_type().equals("4")) {

                                    startActivity(new Intent(CheckFriendActivity.this, VipGetActivity.class));
                                } else {
                                    startActivity(new Intent(CheckFriendActivity.this, VipGetActivity2.class));

                                }
                            }
                        });
                    }).show();

                } else {

                    // Same 11-character rule as the dialog path; shorter or longer input only
                    // shows a toast asking for a correct number.
                    if (edit_view.getText().toString().length() == 11) {

                        Http.getInstance().sendPhoneShare(edit_view.getText().toString().replaceAll(" ", ""), new HttpResultContent<SendSMSModel>() {
                            @Override
                            public void success(SendSMSModel model) {
                                Uri uri = Uri.parse("smsto:" + model.getTel());
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                sendIntent.putExtra("sms_body", model.getMsg());
                                startActivity(sendIntent);
                            }
                        });
                    } else {
                        ToastUtils.makeToast(CheckFriendActivity.this, "请填写正确的手机号");
                    }
                }
            }
        });


    }

    /**
     * requestEach emits one Permission per requested name, here only READ_CONTACTS; the
     * subscription it returns is not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    private void check() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.READ_CONTACTS).subscribe(
                permission -> {
                    if (permission.granted) {
                        // Picks from the phone-number table, so the returned URI points at a
                        // single phone row; request code 1000 must match the test in
                        // onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 1000);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.makeToast(this,"请开启获取通讯录权限后再试");
                    } else {

                        ToastUtils.makeToast(this,"请开启获取通讯录权限后再试");
                    }
                }
        );
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String phone = null;
        // resultCode is not checked; a cancelled pick normally returns null data and is skipped by
        // this test.
        if (requestCode == 1000 && data != null) {
            Uri uri = data.getData();
            ContentResolver resolver = getContentResolver();
            Cursor cursor;
            if (uri != null) {
                cursor = resolver.query(uri, new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                }, null, null, null);
                // Walks every returned row and keeps the last number; the display name read on the
                // next line is discarded.
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // 取得电话号码
                    phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                cursor.close();

                if (phone != null) {
                    // Dashes become spaces and then all spaces are removed, e.g. "138-0000 0000"
                    // becomes "13800000000", which is 11 characters, so the lookup fires.
                    phone = phone.replaceAll("-", " ").replaceAll(" ", "");
                }

                // Setting the text fires the TextWatcher, so the lookup card updates at once; a
                // null phone clears the field.
                edit_view.setText(phone);

            }
        }
    }



    /**
     * 通过uri获取联系人的姓名和手机号
     */
    private String[] getPhoneContacts(Uri uri) {
        // Returns {name, number}, or null when the query yields no cursor; the number stays null
        // if reading it throws.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Takes the contact name from the first row of the given URI, then that row's _ID to
            // find the same contact's phone rows.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Selects phone rows by CONTACT_ID; "data1" is the column that Phone.NUMBER names, and
            // only the first matching row is read.
            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phoneCursor != null) {
                phoneCursor.moveToFirst();
                try {
                    contact[1] = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                } catch (Exception e) {
                    ToastUtils.makeToast(this, "获取错误");
                }
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            cursor.close();
        } else {
            // A null cursor ends the lookup with no array at all, so callers must tell this apart
            // from an array whose entries are null.
            return null;
        }
        return contact;

    }

}
