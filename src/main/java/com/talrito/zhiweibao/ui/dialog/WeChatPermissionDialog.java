/*
 * Offers login behind an agreement checkbox, either through the WeChat SDK or through the one-key
 * phone-number SDK, chosen by a config flag. On the one-key path, login() builds a token listener,
 * a custom page layout and a UI config, and then requests a token. A valid token is exchanged with
 * the server for a user id, which is stored in preferences. The Call callback carries the outcome:
 * "phone" asks the caller to switch to phone-number login, and an empty string means login or
 * binding finished. An EventBus subscription, live only between onStart and onStop, closes the
 * dialog when a LoginDefault event arrives.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.eventBus.LoginDefault;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy2Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicyActivity;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.wxapi.WeChat;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeChatPermissionDialog extends BaseDialog {

    private Call call;
    /**
     * Starts true, so the agreement counts as accepted until the user unticks the checkbox.
     */
    private boolean isCheck = true;
    private ImageView checkbox;
    private PhoneNumberAuthHelper instance;
    /**
     * The SDK callbacks dismiss through this handler, so the dismissal runs on the looper of the
     * thread that built the dialog. Even with a zero delay, it is deferred to a later pass of the
     * message queue instead of running inside the callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };
    private Activity activity;

    public WeChatPermissionDialog(@NonNull Activity context, Call call) {
        super(context);
        this.call = call;
        this.activity = context;
    }

    @Override
    protected void initView() {
        checkbox = findViewById(R.id.checkbox);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        // "phone" asks the caller to switch to phone-number login; the same value is sent when the
        // one-key environment is unavailable.
        findViewById(R.id.other_login).setOnClickListener(view -> {
            dismiss();
            call.close("phone");
        });

        findViewById(R.id.text1).setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, AppPrivacyPolicyActivity.class));
        });

        findViewById(R.id.text2).setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, AppPrivacyPolicy2Activity.class));
        });


        findViewById(R.id.submit).setOnClickListener(view -> {
            // Neither login route starts unless the agreement flag is set; otherwise only a toast
            // is shown.
            if (isCheck) {
                // AppConfig.isWeChatLogin picks the WeChat SDK over the one-key flow.
                if (AppConfig.isWeChatLogin) {
                    WeChat.getInstance().login(WeChat.Type.LOGIN_DEFAULT);
                }else {
                    login();
                }
            } else {
                ToastUtils.makeToast(getContext(), "请先勾选同意协议和政策");
            }
        });

        findViewById(R.id.checkbox).setOnClickListener(view -> {
            // Each tap flips the flag and swaps the icon: p_check1 marks unticked and p_check2
            // marks ticked.
            if (isCheck) {
                checkbox.setImageResource(R.mipmap.p_check1);
                isCheck = false;
            } else {
                checkbox.setImageResource(R.mipmap.p_check2);
                isCheck = true;
            }
        });
    }


    private void login() {
        // The callbacks read the instance field, which is assigned below before any token is
        // requested, so it is set by the time a result arrives.
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.e("onTokenSuccess");
                // The SDK result is parsed as JSON into a raw map. Only when its code field
                // matches the expected success value is the token sent to the server; any other
                // code does nothing here and does not quit the login page.
                HashMap map = new Gson().fromJson(s, HashMap.class);
                if (((String) map.get("code")).equals("600000")) {
                    Http.getInstance().oneKeyLogin((String) map.get("token"), new HttpResult<InitApp>() {
                        @Override
                        public void success(InitApp model) {
                            // The uid is stored before the callback runs, so it is already in
                            // preferences when call.close executes.
                            SPUtil.put(Constant.uid, model.getUid());
                            ToastUtils.makeToast(activity, "登录成功");
                            call.close("");

                            // Each server outcome ends the same way: hide the loading state, quit
                            // the SDK page and queue this dialog's dismissal through the handler.
                            instance.hideLoginLoading();
                            instance.quitLoginPage();
                            handler.sendEmptyMessageDelayed(0, 0);

                            //上报手机的imei
                            if (AppConfig.isReportImei) {
                                // Identifiers are read from preferences with empty-string
                                // defaults, and the server reply is ignored.
                                Http.getInstance().reportIMEI(SPUtil.getString("imei", ""),
                                        SPUtil.getString("oaid", ""),
                                        SPUtil.getString("mac", ""),
                                        SPUtil.getString("androidid", ""),
                                        new HttpResultNullDate<SwModel>() {
                                            @Override
                                            public void success() {

                                            }
                                        });
                            }

                        }

                        @Override
                        public void success() {
                            // This variant, without a model, ends the SDK page and the dialog but
                            // stores no uid and does not call back.
                            instance.hideLoginLoading();
                            instance.quitLoginPage();
                            handler.sendEmptyMessageDelayed(0, 0);
                        }

                        @Override
                        public void over() {
                            instance.hideLoginLoading();
                            instance.quitLoginPage();
                            handler.sendEmptyMessageDelayed(0, 0);
                        }
                    });
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // A failed token is only logged; the dialog and the callback are left untouched.
                LogUtils.e("onTokenFailed" + s);
            }
        };

        // The helper receives the listener above, which is where it delivers token results.
        instance = PhoneNumberAuthHelper.getInstance(getContext(), tokenResultListener);

        // This layout stands in for the navigation bar and account-switch link that the UI config
        // below hides, and it supplies three buttons of its own.
        AuthRegisterXmlConfig authRegisterXmlConfig = new AuthRegisterXmlConfig.Builder().setLayout(R.layout.action_login_style, new AbstractPnsViewDelegate() {

            @Override
            public void onViewCreated(View view) {

                ImageView back = view.findViewById(R.id.back);
                TextView other_login = view.findViewById(R.id.other_login);
                ImageView wechat_login = view.findViewById(R.id.wechat_login);

                back.setOnClickListener(v -> {
                    instance.hideLoginLoading();
                    instance.quitLoginPage();
                });

                other_login.setOnClickListener(v -> {
                    instance.hideLoginLoading();
                    instance.quitLoginPage();
                    // The bind-phone dialog's result closes this dialog and hands the login on.
                    new BindPhoneDialog(getContext(), result -> {
                        WeChatPermissionDialog.this.dismiss();
                        call.close("");
                    }).show();
                });

                // The SDK page is closed first and the WeChat SDK is started next, as the submit
                // button's WeChat route does; this dialog is not dismissed here, so it can still
                // receive the LoginDefault event.
                wechat_login.setOnClickListener(v -> {
                    instance.hideLoginLoading();
                    instance.quitLoginPage();
                    WeChat.getInstance().login(WeChat.Type.LOGIN_DEFAULT);
                });
            }
        }).build();

        // All configuration happens before getLoginToken at the end, which is the only call here
        // that starts the login.
        instance.setAuthSDKInfo(AppConfig.SMSToken);
        instance.accelerateLoginPage(3000, null);
        instance.addAuthRegisterXmlConfig(authRegisterXmlConfig);
        instance.setAuthUIConfig(new AuthUIConfig.Builder()
                .setLogBtnText("一键登录")
                .setNavColor(Color.WHITE)
                .setNavTextColor(Color.BLACK)
                .setStatusBarColor(Color.parseColor("#222222"))
                .setNavText(AppConfig.APP_NAME)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setSwitchAccText("使用其他手机号登录")
                .setLogoOffsetY(100)
                .setLogoHeight(80)
                .setLogoWidth(80)
                .setSloganOffsetY(200)
                .setNumFieldOffsetY(250)
                .setLogBtnOffsetY(300)
                .setSloganText("  ").setAppPrivacyOne("服务协议", AppConfig.BaseUrl[1] + "web/agreement?pj=" + AppConfig.APP_NAME_EN)
                .setAppPrivacyTwo("隐私条款", AppConfig.BaseUrl[1] + "web/privacy?pj=" + AppConfig.APP_NAME_EN)
                .create());

        // When the device cannot use one-key login, the dialog closes and "phone" sends the caller
        // to phone-number login instead.
        if (instance.checkEnvAvailable()) {
            instance.getLoginToken(getContext(), 5000);
        } else {
            dismiss();
            call.close("phone");
        }

    }


    /**
     * Runs on the main thread for each LoginDefault posted while the dialog is registered. It
     * reports an empty result and then dismisses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginDefault ld) {
        ToastUtils.makeToast(getContext(), "绑定成功");
        call.close("");
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events arrive only while the dialog is started,
        // and a later start does not register it twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.we_chat_permission_dialog_layout;
    }
}
