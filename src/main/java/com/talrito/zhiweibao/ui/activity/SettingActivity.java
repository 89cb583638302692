/*
 * Settings screen with links to the two privacy-policy pages and the customer-service dialog, plus
 * a login row that either starts a login or logs out, depending on the user state inherited from
 * the base activity. State "1" leads to login. Any other state calls logout. onStart refreshes the
 * user and picks the button image, and registers with EventBus so that a LoginCallMine event makes
 * updates() fetch the user again. onStop unregisters, so events are handled only while the screen
 * is started. Login goes either to LoginActivity or to the carrier one-key login flow built in
 * login().
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LoginCallMine;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.ui.dialog.BindPhoneDialog;
import com.talrito.zhiweibao.ui.dialog.SaveWeChatDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;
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

/**
 * <p>设置</p>
 */
public class SettingActivity extends BaseActivity {

    /**
     * Login row image; onStart and updates() swap its drawable between two images by user state.
     */
    private ImageView btn;
    private RelativeLayout login;
    /**
     * Assigned in login() and used by the token callbacks and the custom page's buttons; it stays
     * null until login() runs.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Hidden text field that shows the stored device identifiers once the icon has been tapped
     * enough times.
     */
    private EditText info;
    private EditText order_info;
    @Override
    protected int getLayout() {
        // Status bar styling runs here as a side effect, before the layout id for this screen is
        // returned.
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this,true, R.color.black);
        return R.layout.activity_setting;
    }


    @Override
    protected void initView() {

        // onStart and the click listeners use these views, so they must be looked up before either
        // runs.
        btn = findViewById(R.id.btn);
        info = findViewById(R.id.info);
        login = findViewById(R.id.login);
    }

    private int tapCount = 0;
    /**
     * 监听器都放在这里
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.layout2).setOnClickListener(v -> {       // 查看个人隐私政策

            startActivity(new Intent(this, AppPrivacyPolicyActivity.class));
        });

        findViewById(R.id.layout3).setOnClickListener(v -> {        // 查看分享隐私政策
            startActivity(new Intent(this, AppPrivacyPolicy2Activity.class));
        });

        findViewById(R.id.layout5).setOnClickListener(v -> {        // 客服
            new SaveWeChatDialog(this).show();
        });

        findViewById(R.id.login).setOnClickListener(v -> {        // 登录、注销

            // Any state other than "1" falls to the logout branch.
            if (getUserInfo().getState().equals("1")) {
                // When AppConfig.isWeChatLogin is set, login goes through LoginActivity. Otherwise
                // the one-key carrier login in login() runs on top of this screen.
                if (AppConfig.isWeChatLogin){
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    login();
                }
            } else if (!getUserInfo().getState().equals("1")) {
                // Logout answers with an InitApp whose uid replaces the stored uid, so later
                // requests use the new identity.
                Http.getInstance().logout(new HttpResult<InitApp>() {
                    @Override
                    public void success(InitApp logout) {
                        // setResult and finish run only inside the refresh callback, so the screen
                        // stays open until the new user info is back.
                        updateUserInfo(user -> {
                            SPUtil.put(Constant.uid, logout.getUid());
                            if (AppConfig.isReportImei){
                                // Sends the four stored identifiers, each defaulting to an empty
                                // string when none was saved; the response is not used.
                                Http.getInstance().reportIMEI(SPUtil.getString("imei",""),SPUtil.getString("oaid",""),SPUtil.getString("mac",""),SPUtil.getString("androidid",""),new HttpResultNullDate<SwModel>() {
                                    @Override
                                    public void success() {

                                    }
                                });
                            }
                            // Result code 200 lets the activity that opened this screen know a
                            // logout happened.
                            setResult(200);
                            finish();
                        });
                    }

                    @Override
                    public void over() {

                    }

                    @Override
                    public void success() {

                    }
                });
            }
        });

        findViewById(R.id.icon).setOnClickListener(v -> {         // 连续点击图标后显示设备信息

            // The first 20 taps only count, moving tapCount from 0 to 20. From the 21st tap on,
            // every tap shows and rewrites the device info. tapCount is never reset while this
            // activity lives.
            if (tapCount < 20) {
                tapCount++;
            } else {
                info.setVisibility(View.VISIBLE);
                // Each identifier goes on its own line; missing ones show as empty after the
                // label.
                info.setText("imei:"+SPUtil.getString("imei","")+"\noaid:"+SPUtil.getString("oaid","")+"\nmac:"+SPUtil.getString("mac","")+"\nandroidid:"+SPUtil.getString("androidid","")+"\n");
            }


        });
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, which keeps the register and
        // unregister calls paired across repeated stop and start cycles.
        EventBus.getDefault().register(this);       // 注册

        // The login row stays hidden until this first refresh arrives.
        updateUserInfo(user -> {
            login.setVisibility(View.VISIBLE);
            updateUserInfo(user);
            // State "1" gets the first button image and any other state the second, matching the
            // login or logout action of the click handler.
            if (user.getState().equals("1")) {
                btn.setImageResource(R.mipmap.setting_login_btn1);
            } else {
                btn.setImageResource(R.mipmap.setting_login_btn2);
            }
        });
    }

    private void login() {
        // getInstance receives the listener that handles the token result; the SDK key, layout and
        // UI config below are all set before getLoginToken at the end starts the flow.
        authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.e("onTokenSuccess");
                // The token result is a JSON string. Only code "600000" continues to the server
                // login, and any other code in this callback leaves the page as it is.
                HashMap map = new Gson().fromJson(s, HashMap.class);
                String code = (String) map.get("code");
                if (code.equals("600000")) {
                    // On success the server uid is stored, the auth page is closed, this screen
                    // finishes, and LoginCallMine is posted so registered subscribers fetch the
                    // user again.
                    Http.getInstance().oneKeyLogin((String) map.get("token"), new HttpResult<InitApp>() {
                        @Override
                        public void success(InitApp loginResult) {
                            SPUtil.put(Constant.uid, loginResult.getUid());
                            ToastUtils.makeToast(SettingActivity.this, "登录成功");
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                            finish();
                            EventBus.getDefault().post(new LoginCallMine());
                            if (AppConfig.isReportImei){
                                Http.getInstance().reportIMEI(SPUtil.getString("imei",""),SPUtil.getString("oaid",""),SPUtil.getString("mac",""),SPUtil.getString("androidid",""),new HttpResultNullDate<SwModel>() {
                                    @Override
                                    public void success() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void success() {
                            // The no-data and finished callbacks also close the auth page, so a
                            // request that ends without a result does not leave it on screen.
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                        }

                        @Override
                        public void over() {
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                        }
                    });
                }
            }

            @Override
            public void onTokenFailed(String s) {
                LogUtils.e("onTokenFailed" + s);
                // A failed token request closes this settings screen as well.
                finish();
            }
        });
        AuthRegisterXmlConfig mAuthRegisterXmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.action_login_style, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        ImageView back = view.findViewById(R.id.back);
                        TextView other_login = view.findViewById(R.id.other_login);
                        ImageView wechat_login = view.findViewById(R.id.wechat_login);

                        back.setOnClickListener(l -> {
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                        });

                        other_login.setOnClickListener(l -> {
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                            // The dialog's callback closes this settings screen.
                            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(SettingActivity.this,o -> { finish(); });
                            bindPhoneDialog.show();
                        });

                        wechat_login.setOnClickListener(l -> {              //微信登录
                            authHelper.hideLoginLoading();
                            authHelper.quitLoginPage();
                            // Starts WeChat login with the LOGIN_MINE type; this screen is not
                            // finished here.
                            WeChat.getInstance().login(WeChat.Type.LOGIN_MINE);
                        });

                    }
                }).build();

        // Order: SDK key, then preloading with a 3000 timeout and no listener, then the custom
        // layout and the UI config, all ahead of the token request.
        authHelper.setAuthSDKInfo(AppConfig.SMSToken);
        authHelper.accelerateLoginPage(3000, null);
        authHelper.addAuthRegisterXmlConfig(mAuthRegisterXmlConfig);

        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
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
                .setSloganText("  ")
                .setAppPrivacyOne("服务协议", AppConfig.BaseUrl[1]+"web/agreement?pj="+AppConfig.APP_NAME_EN)
                .setAppPrivacyTwo("隐私条款", AppConfig.BaseUrl[1]+"web/privacy?pj="+AppConfig.APP_NAME_EN)
                .create());

        //检测当前环境的可用性
        boolean checkEnvAvailable = authHelper.checkEnvAvailable();
        if (checkEnvAvailable) {
            // Waits up to 5000 for the token; the listener given to getInstance handles both
            // outcomes.
            authHelper.getLoginToken(this, 5000);
        }else {
            // Without a usable environment, the user is told to log in from the profile avatar
            // instead, and settings closes.
            ToastUtils.makeToast(this,"点击个人中心头像即可登录");
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the register call in onStart.
        EventBus.getDefault().unregister(this);       // 注销
    }

    /**
     * 接收登录通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updates(LoginCallMine event) {
        // Fetches the user again for each LoginCallMine, delivered on the main thread, then stores
        // it and sets the button image the same way onStart does.
        Http.getInstance().getUserInfo(new HttpResult<UserInfo>() {
            @Override
            public void success(UserInfo userInfo) {
                ToastUtils.makeToast(Utils.getContext(), "登陆成功");
                updateUserInfo(userInfo);
                if (userInfo.getState().equals("1")) {
                    btn.setImageResource(R.mipmap.setting_login_btn1);
                } else {
                    btn.setImageResource(R.mipmap.setting_login_btn2);
                }
            }

            @Override
            public void over() {

            }

            @Override
            public void success() {

            }
        });

    }
}
