/*
 * Shows the user's profile page inside the host MainActivity. It asks the activity for user info,
 * then fills in the nickname, ID, avatar, VIP badge and a bind-account prompt from the user's
 * state code and VIP flag. update() writes into views found by initView, so initView must run
 * before update() and before the listeners are set. The page refreshes on start, when it becomes
 * visible, on pull-to-refresh, after dialogs close and when a LoginCallMine event arrives, which
 * it receives only between onStart and onStop. Tapping the header while logged out opens either a
 * login screen or a one-key phone login page, whose token is exchanged with the server for a uid.
 */
package com.talrito.zhiweibao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.app.Keys;
import com.talrito.zhiweibao.app.User;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LoginCallMine;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.ui.activity.AIServiceActivity;
import com.talrito.zhiweibao.ui.activity.LocationTipsActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivityNew;
import com.talrito.zhiweibao.ui.activity.LoginActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.SOSUserListActivity;
import com.talrito.zhiweibao.ui.activity.SettingActivity;
import com.talrito.zhiweibao.ui.activity.UseActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.activity.VipGetActivity3List;
import com.talrito.zhiweibao.ui.activity.VipGetActivity4;
import com.talrito.zhiweibao.ui.dialog.BindPhoneDialog;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.TryVipDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;
import com.talrito.zhiweibao.utils.XXLAdUtils;
import com.talrito.zhiweibao.wxapi.WeChat;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    /**
     * Shared by every instance and set only by getInstance; until that has run it is null, so
     * update() and every click handler would fail.
     */
    @SuppressLint("StaticFieldLeak")
    static MainActivity mActivity;

    @SuppressLint("StaticFieldLeak")
    private static MineFragment mineFragment;

    private TextView user_nick, user_id;
    private ImageView user_icon;
    private ImageView vip_img, is_vip;
    private FrameLayout ad_layout;
    private TextView vip_tips;
    private TextView user_state;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Row for the VIP trial; initData shows it only when the stored trial flag is the exact string
     * "true".
     */
    private RelativeLayout layout8;

    /**
     * Stores the activity in the static field before creating the fragment, so a later call
     * replaces the activity for every existing instance too.
     */
    public static MineFragment getInstance(MainActivity activity) {
        mActivity = activity;
        return new MineFragment();
    }


    @Override
    protected void initView() {
        user_nick = findViewById(R.id.user_nick);
        user_id = findViewById(R.id.user_id);
        user_icon = findViewById(R.id.user_icon);
        vip_img = findViewById(R.id.vip_img);
        is_vip = findViewById(R.id.is_vip);
        vip_tips = findViewById(R.id.vip_tips);
        user_state = findViewById(R.id.user_state);
        ad_layout = findViewById(R.id.ad_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        layout8 = findViewById(R.id.layout8);
    }

    @Override
    protected void initData() {
        // The trial row below depends only on the value stored under Keys.会员试用, not on the info
        // update() fetches; a missing key defaults to "false" and hides the row.
        update();
        //如果可以使用会员试用
        if (User.get(Keys.会员试用, "false").equals("true")) {
            layout8.setVisibility(View.VISIBLE);
        } else {
            layout8.setVisibility(View.GONE);
        }

    }

    /**
     * Gets user info through the activity's updateUserInfo callback and hands the same info back
     * to the activity before filling the views. getState() and getIs_vip() are called with equals
     * on the returned values, so both must be non-null.
     */
    @SuppressLint("SetTextI18n")
    final void update() {
        mActivity.updateUserInfo(new HttpResultContent<UserInfo>() {
            @Override
            public void success(UserInfo info) {
                // The switch further down reads the state from mActivity.getUserInfo() rather than
                // from info.
                mActivity.updateUserInfo(info);
                user_nick.setText(info.getNickname());
                user_id.setText("用户ID:" + info.getId());


                // The nickname and ID set just above are overwritten for state "1"; for example, a
                // user with state "1" and any nickname sees the login prompt and "立即登录" instead.
                if (info.getState().equals("1")) {
                    user_nick.setText("登录探索「黑科技」");
                    user_id.setText("立即登录");
                }
                if (info.getIs_vip().equals("1")) {
                    vip_img.setImageResource(R.mipmap.vip_img_over);
                    vip_tips.setText("查看详情");
                    is_vip.setVisibility(View.VISIBLE);
                } else {
                    vip_img.setImageResource(R.mipmap.vip_img);
                    vip_tips.setText("前去解锁");
                    is_vip.setVisibility(View.GONE);
                }

                // States "1" and "2" show the bind-phone prompt, and "3" and "4" hide it. Any
                // other value leaves the view as it was. The user_state click handler branches on
                // the same codes.
                switch (mActivity.getUserInfo().getState()) {
                    case "1":
                    case "2":
                        user_state.setVisibility(View.VISIBLE);
                        user_state.setText("绑定手机");
                        break;
                    case "3":
                        user_state.setVisibility(View.GONE);
                        user_state.setText("绑定微信");
                        break;
                    case "4":
                        user_state.setVisibility(View.GONE);
                        break;
                }

                // Loads the avatar URL with a circle crop into the round header image.
                Glide.with(Utils.getContext()).load(info.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_icon);
            }
        });

    }

    @Override
    protected void setListener() {


        // The spinner is stopped before update() runs, so it does not stay visible while the user
        // info is fetched.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            update();
        });

        // The server's temp_type picks one of four purchase screens: "1" opens VipGetActivity2,
        // "2" VipGetActivity3List, "3" VipGetActivity4 and "4" VipGetActivity. Any other value
        // opens nothing here, whereas the layout2 handler falls back to VipGetActivity2.
        findViewById(R.id.vip_img).setOnClickListener(v -> {
            Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                @Override
                public void success(NewPayListModel model) {
                    if (model.getTemp_type().equals("1")) {
                        startActivity(new Intent(mActivity, VipGetActivity2.class));
                    } else if (model.getTemp_type().equals("2")) {
                        startActivity(new Intent(mActivity, VipGetActivity3List.class));
                    } else if (model.getTemp_type().equals("3")) {
                        startActivity(new Intent(mActivity, VipGetActivity4.class));
                    } else if (model.getTemp_type().equals("4")) {
                        startActivity(new Intent(mActivity, VipGetActivity.class));
                    }
                }
            });

        });
        findViewById(R.id.layout0).setOnClickListener(v -> {
            startActivity(new Intent(mActivity, LocationTipsActivity.class));
        });
        findViewById(R.id.layout5).setOnClickListener(v -> {
            startActivity(new Intent(mActivity, AIServiceActivity.class));

        });
        findViewById(R.id.layout6).setOnClickListener(v -> {
            startActivity(new Intent(mActivity, UseActivity.class));

        });
        findViewById(R.id.layout7).setOnClickListener(v -> {
            startActivity(new Intent(mActivity, SOSUserListActivity.class));

        });
        findViewById(R.id.layout8).setOnClickListener(v -> {
            //试用会员
            new TryVipDialog(mActivity, true, new BaseDialog.Call() {
                @Override
                public void close(Object o) {
                    //请求接口
                    Http.getInstance().vipShiYong(new HttpResult<NewPayListModel>() {
                        @Override
                        public void success(NewPayListModel data) {
                            update();
                        }

                        @Override
                        public void success() {
                            update();
                        }

                        @Override
                        public void over() {

                        }
                    });
                }
            }).show();
        });

        // Uses the same state codes as update(): "1" and "2" open phone binding and refresh when
        // it closes, "3" starts the WeChat login flow for this page, and other states do nothing.
        findViewById(R.id.user_state).setOnClickListener(v -> {
            switch (mActivity.getUserInfo().getState()) {
                case "1":
                case "2":
                    //手机
                    new BindPhoneDialog(mActivity,o->{
                        update();
                    }).show();
                    break;
                case "3":
                    WeChat.getInstance().login(WeChat.Type.LOGIN_MINE);
                    break;
            }
        });

        findViewById(R.id.share_dialog).setOnClickListener(v -> {
        });

        findViewById(R.id.layout1).setOnClickListener(v -> {
            // Opens the location screen for the current user, marked with isMySelf and the user's
            // own id.
            startActivity(new Intent(mActivity, LocationsActivityNew.class)
                    .putExtra("isMySelf", true)
                    .putExtra("id", mActivity.getUserInfo().getId())
            );
        });

        findViewById(R.id.layout2).setOnClickListener(v -> {
            // A null user info is treated as non-VIP and falls through to the purchase dialog
            // instead of sharing.
            if (mActivity.getUserInfo() != null && mActivity.getUserInfo().getIs_vip().equals("1")) {
                WeChat.getInstance().sendToShare("");
                //是会员就执行分享

                return;
            }

            // For non-VIP users, confirming the dialog fetches the pay list and routes on
            // temp_type; an unknown value falls back to VipGetActivity2.
            new GetVipDialog(mActivity, o -> {
                Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                    @Override
                    public void success(NewPayListModel model) {
                        if (model.getTemp_type().equals("1")) {
                            startActivity(new Intent(mActivity, VipGetActivity2.class));
                        } else if (model.getTemp_type().equals("2")) {
                            startActivity(new Intent(mActivity, VipGetActivity3List.class));
                        } else if (model.getTemp_type().equals("3")) {
                            startActivity(new Intent(mActivity, VipGetActivity4.class));
                        } else if (model.getTemp_type().equals("4")) {
                            startActivity(new Intent(mActivity, VipGetActivity.class));
                        } else {
                            startActivity(new Intent(mActivity, VipGetActivity2.class));
                        }
                    }
                });
            }).show();
        });

        findViewById(R.id.layout3).setOnClickListener(v -> {
            // Starts settings with request code 200. onActivityResult checks for a result code of
            // 200, not the request code.
            startActivityForResult(new Intent(mActivity, SettingActivity.class), 200);
        });


        findViewById(R.id.layout4).setOnClickListener(v -> {
            mActivity.check(true);
        });

        // The nickname, ID and avatar all call checkLogin, which acts only for the logged-out
        // state.
        findViewById(R.id.user_nick).setOnClickListener(v -> {
            checkLogin();
        });
        findViewById(R.id.user_id).setOnClickListener(v -> {
            checkLogin();

        });
        findViewById(R.id.user_icon).setOnClickListener(v -> {
            checkLogin();

        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The base class gets the hint first; the early return then skips the refresh, tab index
        // and ad work whenever the page is being hidden.
        super.setUserVisibleHint(isVisibleToUser);
        //是否用户可见
        if (!isVisibleToUser)
            return;
        // update() and setBarIndex(4) run each time the fragment becomes visible, before the
        // ad check below.
        update();
        mActivity.setBarIndex(4);
        // 未开启广告展示，直接退出
        if (!SPUtil.getBoolean(Constant.AD_IS_SHOW, false)) return;
        // Only these app names show an ad; any other name falls through and shows none. Each
        // visible call adds the ad view to ad_layout; getView empties the layout of the earlier one.
        switch (AppConfig.APP_NAME) {
            case "踪迹":
            case "速寻":
            case "寻TA":
            case "定位宝":
            case "知位宝":
            case "全天守护":
            case "定位精灵":
                ad_layout.addView(XXLAdUtils.getInstance(mActivity).getView(ad_layout));
        }

    }


    /**
     * Kept in a field so the token callback and the custom layout's buttons can hide the loading
     * state and close the same login page; login() reassigns it on each call.
     */
    private PhoneNumberAuthHelper instance;

    /**
     * Builds the one-key login in this order: a helper with the token listener, the custom layout,
     * SDK info, acceleration, UI config, and finally the environment check that either requests a
     * token or falls back to the phone binding dialog.
     */
    private void login() {
        instance = PhoneNumberAuthHelper.getInstance(mActivity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.e("onTokenSuccess" + s);
                Gson gson = new Gson();
                // The token result JSON is parsed into a raw HashMap and its "code" and "token"
                // values are cast to String. A reply without "code" would throw on equals, and any
                // other code is only logged.
                HashMap hashMap = gson.fromJson(s, HashMap.class);
                if (((String) hashMap.get("code")).equals("600000")) {

                    Http.getInstance().oneKeyLogin((String) hashMap.get("token"), new HttpResult<InitApp>() {
                        @Override
                        public void success(InitApp model) {

                            // Saves the returned uid under Constant.uid, closes the loading state
                            // and the page, then refreshes. When isReportImei is set it also
                            // reports the stored device identifiers, each defaulting to an empty
                            // string.
                            SPUtil.put(Constant.uid, model.getUid());
                            ToastUtils.makeToast(mActivity, "登录成功");

                            instance.hideLoginLoading();

                            instance.quitLoginPage();

                            update();

                            if (AppConfig.isReportImei) {
                                Http.getInstance().reportIMEI(SPUtil.getString("imei", ""),
                                        SPUtil.getString("oaid", ""),
                                        SPUtil.getString("mac", ""),
                                        SPUtil.getString("androidid", ""), new HttpResultNullDate<SwModel>() {
                                            @Override
                                            public void success() {

                                            }
                                        });
                            }

                        }

                        // Every reply path closes the loading state and the login page, so the
                        // page never stays open after the server answers; only the data path saves
                        // the uid and refreshes.
                        @Override
                        public void success() {
                            instance.hideLoginLoading();
                            instance.quitLoginPage();

                        }

                        @Override
                        public void over() {
                            instance.hideLoginLoading();
                            instance.quitLoginPage();

                        }
                    });
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // A token failure is only logged, unlike the failed environment check further
                // down, which opens the phone binding dialog.
                LogUtils.e("onTokenFailed" + s);
            }
        });


        AuthRegisterXmlConfig authRegisterXmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.action_login_style
                        , new AbstractPnsViewDelegate() {
                            @Override
                            public void onViewCreated(final View view) {
                                // Each of the three custom buttons closes the auth page first.
                                // other_login then opens phone binding, and wechat_login starts
                                // the WeChat login, whose result this fragment later receives as a
                                // LoginCallMine event or on refresh.
                                ImageView back = view.findViewById(R.id.back);
                                TextView other_login = view.findViewById(R.id.other_login);
                                ImageView wechat_login = view.findViewById(R.id.wechat_login);

                                back.setOnClickListener(v -> {
                                    //返回
                                    instance.hideLoginLoading();
                                    instance.quitLoginPage();


                                });

                                other_login.setOnClickListener(v -> {
                                    //其他方式返回
                                    instance.hideLoginLoading();
                                    instance.quitLoginPage();
                                    new BindPhoneDialog(mActivity,o->{
                                        update();
                                    }).show();

                                });

                                wechat_login.setOnClickListener(v -> {
                                    //使用微信登录
                                    instance.hideLoginLoading();
                                    instance.quitLoginPage();
                                    //微信登录
                                    WeChat.getInstance().login(WeChat.Type.LOGIN_MINE);

                                });
                            }
                        })//自定义布局
                .build();

        instance.setAuthSDKInfo(AppConfig.SMSToken);
        // Called with a 3000 ms timeout and no listener, after the SDK info is set and before the
        // layout and UI config are added.
        instance.accelerateLoginPage(3000, null);


        instance.addAuthRegisterXmlConfig(authRegisterXmlConfig);

        // The navigation bar and switch-number button are hidden. The logo, slogan, number field
        // and login button sit at increasing vertical offsets of 100, 200, 250 and 300, the slogan
        // is blank, and both privacy links are built from BaseUrl[1] plus APP_NAME_EN.
        instance.setAuthUIConfig(new AuthUIConfig.Builder()
                .setLogBtnText("一键登录")
                .setNavColor(Color.WHITE)
                .setNavTextColor(Color.BLACK)
                .setStatusBarColor(Color.parseColor("#222222"))
                .setNavText(AppConfig.APP_NAME)
                .setNavHidden(true)
                .setSwitchAccHidden(true)//隐藏切换号码按钮
                .setSwitchAccText("使用其他手机号登录")
                .setLogoOffsetY(100)
                .setLogoHeight(80)
                .setLogoWidth(80)
                .setSloganOffsetY(200)
                .setNumFieldOffsetY(250)
                .setLogBtnOffsetY(300)
                .setSloganText("  ")
                .setAppPrivacyOne("服务协议", AppConfig.BaseUrl[1]+"web/agreement?pj=" + AppConfig.APP_NAME_EN)
                .setAppPrivacyTwo("隐私条款", AppConfig.BaseUrl[1]+"web/privacy?pj=" + AppConfig.APP_NAME_EN)
                .create());
        if (instance.checkEnvAvailable()) {//判断当前网络环境是否满足要求

            // Requests the token with a 5000 ms timeout; the outcome arrives in the
            // TokenResultListener passed to getInstance above.
            instance.getLoginToken(mActivity, 5000);
        } else {
            new BindPhoneDialog(mActivity,o->{
                update();
            }).show();
        }
    }

    /**
     * Formats the millisecond time with a new SimpleDateFormat in the default zone and locale; for
     * example, with a UTC default zone, 90000 and "HH:mm:ss" give "00:01:30".
     */
    public String getDateToString(long time, String pattern) {// 毫秒时间按指定格式转换为字符串
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }


    @Override
    protected int getLayout() {
        // Layout whose view ids initView and setListener look up.
        return R.layout.mine_fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned activity whose result code is 200 sends the user to login through the
        // activity, whatever the request code was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200)
            mActivity.goLogin();
    }


    private void checkLogin() {
        // Only state "1" acts. isWeChatLogin chooses the login screen over one-key login.
        mActivity.updateUserInfo(model -> {

            switch (model.getState()) {
                case "1":
                    //需要登录
                    if (AppConfig.isWeChatLogin) {
                        // With isWeChatLogin set, the login screen replaces the one-key flow
                        // entirely; otherwise login() builds the phone-number auth page.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        //一键登录
                        login();
                    }
                    break;
            }

        });
    }

    /**
     * Delivered on the main thread and only while registered between onStart and onStop; it shows
     * the bind-success toast and reloads the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCall(LoginCallMine loginCall) {
        ToastUtils.makeToast(mActivity, "绑定成功");
        update();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keep each register paired with one
        // unregister, since EventBus rejects a second registration of the same subscriber. The
        // update() also refreshes the page when returning from settings or the purchase screens.
        EventBus.getDefault().register(this);
        update();
    }


    @Override
    public void onStop() {
        super.onStop();
        // After this no LoginCallMine events reach the fragment until it starts again, and the
        // onStart refresh covers any change made meanwhile.
        EventBus.getDefault().unregister(this);
    }

}
