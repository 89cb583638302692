/*
 * Runs the login screen, where a phone number, a texted code and a WeChat login are entered or
 * started. The agreement toggle isCheck gates both WeChat login triggers. The code button sends
 * the number through Http and, on success, starts a 60-second countdown on the button. The timer
 * field is non-null while that countdown runs, which blocks repeat requests. Between onStart and
 * onStop the activity is registered with EventBus: a LoginDefault event fetches the user info and
 * closes the screen, and a TelCode event fills the code field.
 */
package com.talrito.zhiweibao.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.UpDate;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.eventBus.LoginDefault;
import com.talrito.zhiweibao.model.eventBus.TelCode;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.wxapi.WeChat;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private LinearLayout check_layout;
    private ImageView checkbox;
    private ImageView login;
    /**
     * Agreement state; it starts true, so login works until the user unticks the box. The
     * check_box1 image stands for true and check_box2 for false.
     */
    private boolean isCheck = true;
    private TextView register;
    private EditText user_name;
    private EditText edit_view;
    private TextView tips_text;
    private RelativeLayout we_chat_login;
    private TextView check_code_btn;
    /**
     * Non-null only from a successful code request until onFinish, so it acts as the lock that
     * sendTel checks and finish() cancels.
     */
    private CountDownTimer timer;

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT,true);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        check_layout = findViewById(R.id.check_layout);
        checkbox = findViewById(R.id.checkbox);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        user_name = findViewById(R.id.user_name);
        edit_view = findViewById(R.id.edit_view);
        tips_text = findViewById(R.id.tips_text);
        we_chat_login = findViewById(R.id.we_chat_login);
        check_code_btn = findViewById(R.id.check_code_btn);
        tips_text.setText("- - 欢迎使用" + AppConfig.APP_NAME + " - -");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefills the phone field with the name that RegisterActivity saves, and doing it in
        // onResume also covers returning from that screen.
        if (!SPUtil.getString(Constant.userName, "").equals(""))
            user_name.setText(SPUtil.getString(Constant.userName, ""));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void setListener() {

        check_layout.setOnClickListener(view -> {
            if (isCheck) {
                isCheck = false;
                checkbox.setImageResource(R.mipmap.check_box2);
            } else {
                isCheck = true;
                checkbox.setImageResource(R.mipmap.check_box1);
            }
        });
        findViewById(R.id.text1).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, AppPrivacyPolicyActivity.class)));
        findViewById(R.id.register).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        findViewById(R.id.text2).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, AppPrivacyPolicy2Activity.class)));
        findViewById(R.id.check_code_btn).setOnClickListener(view -> {
            // Every space is removed before the length check, so "138 0013 8000" counts as 11
            // characters; no other format check is made here.
            if (user_name.getText().toString().replaceAll(" ", "").length() == 11) {
                sendTel();
            } else {
                ToastUtils.makeToast(LoginActivity.this, "手机号错误");
            }
        });

        we_chat_login.setOnClickListener(view -> {
            if (isCheck) {
                // Taps on this layout and on the login image start the same WeChat login, and both
                // are refused with a toast while the agreement is unticked.
                WeChat.getInstance().login(WeChat.Type.LOGIN_DEFAULT);
            } else {
                ToastUtils.makeToast(LoginActivity.this, "请先勾选同意协议和政策");
            }
        });

        findViewById(R.id.login).setOnClickListener(view -> {
            if (isCheck) {
                WeChat.getInstance().login(WeChat.Type.LOGIN_DEFAULT);
            } else {
                ToastUtils.makeToast(LoginActivity.this, "请先勾选同意协议和政策");
            }
        });

        findViewById(R.id.back).setOnClickListener(view -> finish());

    }

    private void sendTel() {
        // Skips the request entirely while a countdown is running.
        if (timer == null) {
            Http.getInstance().getPhoneCheckCode(user_name.getText().toString().replaceAll(" ", ""), new HttpResultNullDate<UpDate>() {
                @Override
                public void success() {
                    // Checked again because two taps made before the first reply both pass the
                    // outer check; this keeps the second reply from starting a second timer.
                    if (timer == null) {
                        // Runs for 60000 ms with a tick every 1000 ms. The local counter is shown
                        // before it is decremented, so the button reads "60s", then "59s", and so
                        // on.
                        timer = new CountDownTimer(60 * 1000, 1000) {
                            int time = 60;

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                check_code_btn.setText(time + "s");
                                time--;
                            }

                            @Override
                            public void onFinish() {
                                check_code_btn.setText("重新发送");
                                // Clearing the field lets the next tap on the button send a new
                                // request.
                                timer = null;
                            }
                        }.start();
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Cancelling stops further onTick calls from writing to the button after the screen
        // closes, including when login() calls finish().
        super.finish();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Delivered on the main thread. It asks the base class for the user info through a callback,
     * passes the result to the one-argument updateUserInfo, shows a toast and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginDefault ld) {
        updateUserInfo(new HttpResultContent<UserInfo>() {
            @Override
            public void success(UserInfo userInfo) {
                updateUserInfo(userInfo);
                ToastUtils.makeToast(LoginActivity.this, "登录成功");
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void telCode(TelCode code) {
        edit_view.setText(code.getCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events posted while the activity is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
        // Requests the permissions on every onStart.
        checkTelCodePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("CheckResult")
    public void checkTelCodePermission() {//申请权限
        try {
            RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
            // The per-permission results are not acted on, and any exception thrown while
            // requesting is caught and ignored.
            rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).subscribe(permission -> {

            });
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
