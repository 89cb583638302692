/*
 * Launch screen that decides whether a guide, a splash ad or nothing comes before MainActivity.
 * initData first fetches a trial-membership switch. On the first install it goes straight to
 * goMain, through huaWeiStart on Huawei builds. On later starts, unless openStartAd is false, a
 * server switch picks either the splash ad or goMain. goMain initializes the app with the server.
 * On the first run it shows the four-page guide, whose last page or "into" button opens the main
 * screen. On later runs it fetches the user, posts it as a sticky event and messages the handler.
 * The handler opens MainActivity only when the screen is on, and finishes this activity either
 * way.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.AppStatusManager;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.app.Keys;
import com.talrito.zhiweibao.app.User;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.utils.AnimationUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Guide container; goMain makes it visible only on the first run.
     */
    private RelativeLayout layout;
    private TextView into;
    /**
     * Four guide pages stacked in the layout; tapping one slides it away to reveal the next.
     */
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    /**
     * Page indicator dots; the selected drawable moves one dot forward as each page slides away.
     */
    private ImageView mark1;
    private ImageView mark2;
    private ImageView mark3;
    private ImageView mark4;
    /**
     * Used by the handler to check the screen is on before opening MainActivity.
     */
    private PowerManager pm;

    private final int GO_MAIN_ACTIVITY = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Set before initData, whose callbacks can reach the handler that reads it.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the page a tapped splash ad opened: the startup goes on.
        if (isStart) {
            isStart = false;
            goMain();
        }
    }

    @SuppressLint("SetTextI18n")
    protected void initView() {
        layout = findViewById(R.id.layout);
        into = findViewById(R.id.into);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);

        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        mark1 = findViewById(R.id.mark1);
        mark2 = findViewById(R.id.mark2);
        mark3 = findViewById(R.id.mark3);
        mark4 = findViewById(R.id.mark4);
        into.setText("进入" + AppConfig.APP_NAME);
        //开屏广告容器
        mSplashContainer = findViewById(R.id.splash_ad_container);
        //获取TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }


    /**
     * Milliseconds passed to loadSplashAd as the longest wait for an ad.
     */
    private static final int AD_TIME_OUT = 3000;
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * True from the moment an ad loads until it is skipped or runs out. onRestart uses it to
     * resume the startup after a clicked ad's page is left.
     */
    private boolean isStart = false;
    private boolean isOpen = false;

    protected void initData() {

        // Runs on every start, alongside whichever branch below is taken.
        Http.getInstance().getState("try_vip",new HttpResult<SwModel>() {
            @Override
            public void success(SwModel swModel) {
                if (swModel.getSw_state().equals("1")) {
                    // Stores the flag as the strings "true" or "false", not as a boolean.
                    User.put(Keys.会员试用,"true");
                }else {
                    User.put(Keys.会员试用,"false");
                }
            }

            @Override
            public void over() {
            }

            @Override
            public void success() {
            }
        });

        // The flag is cleared before branching, so the splash ad is never requested on the very
        // first launch.
        if (SPUtil.getBoolean("firstInstall",true)) {
            SPUtil.put("firstInstall",false);
            if (AppConfig.IS_HUAWEI) {
                huaWeiStart();
            }else {
                goMain();
            }
        } else if (SPUtil.getBoolean("openStartAd",true)) {
            // Huawei builds ignore the is_show switch. Other builds show the ad when it is "1" and
            // record the choice under AD_IS_SHOW.
            Http.getInstance().getState("is_show", new HttpResult<SwModel>() {
                @Override
                public void success(SwModel swModel) {
                    if (AppConfig.IS_HUAWEI) {
                        huaWeiStart();
                    }else {
                        if (swModel.getSw_state().equals("1")) {
                            loadSplashAd();
                            // The ad loads asynchronously, so storing the flag after the call
                            // still happens before any ad callback.
                            SPUtil.put(Constant.AD_IS_SHOW, true);
                        } else {
                            goMain();
                            SPUtil.put(Constant.AD_IS_SHOW, false);
                        }
                    }

                }

                @Override
                public void over() {
                }

                @Override
                public void success() {
                }
            });
        } else {
            goMain();
        }
    }

    protected void setListener() {
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        into.setOnClickListener(this);
    }

    private void huaWeiStart() {
        // goMain is called only after this switch returns, so HUAWEI_AB_APP is stored before the
        // main screen opens.
        Http.getInstance().getState("huawei_AB_app", new HttpResult<SwModel>() {
            @Override
            public void success(SwModel swModel) {
                if (swModel.getSw_state().equals("1")) {
                    SPUtil.put(Constant.HUAWEI_AB_APP, true);
                } else {
                    SPUtil.put(Constant.HUAWEI_AB_APP, false);
                }
                goMain();
            }

            @Override
            public void over() {
            }

            @Override
            public void success() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.into:
                // A delay of 0 posts the message instead of handling it now, so handleMessage runs
                // after this click returns.
                handler.sendEmptyMessageDelayed(0, 0);
                break;
            case R.id.img1:
                // Slides the first page left by one screen width over 400 ms, disabling it at the
                // start so a second tap cannot restart the slide. When the slide ends, the page is
                // hidden and the selected mark moves from the first dot to the second.
                img1.startAnimation(AnimationUtils.getInstance().getTranslateAnimation( 0, -1 * Utils.getWidth(), 0, 0,400, 1, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        img1.setEnabled(false);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img1.setVisibility(View.GONE);
                        mark1.setBackgroundResource(R.drawable.start_no_select_mark);
                        mark2.setBackgroundResource(R.drawable.start_select_mark);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
                break;
            case R.id.img2:
                // Same slide as the first page, moving the selected mark from the second dot to
                // the third.
                img2.startAnimation(AnimationUtils.getInstance().getTranslateAnimation( 0, -1 * Utils.getWidth(), 0, 0,400, 1, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        img2.setEnabled(false);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img2.setVisibility(View.GONE);
                        mark2.setBackgroundResource(R.drawable.start_no_select_mark);
                        mark3.setBackgroundResource(R.drawable.start_select_mark);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
                break;
            case R.id.img3:
                // Same slide again, moving the selected mark from the third dot to the fourth.
                img3.startAnimation(AnimationUtils.getInstance().getTranslateAnimation( 0, -1 * Utils.getWidth(), 0, 0,400, 1, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        img3.setEnabled(false);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img3.setVisibility(View.GONE);
                        mark3.setBackgroundResource(R.drawable.start_no_select_mark);
                        mark4.setBackgroundResource(R.drawable.start_select_mark);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
                break;
            case R.id.img4:
                // Tapping the last page opens the main screen, the same as the "into" button.
                handler.sendEmptyMessageDelayed(0, 0);
                break;
        }
    }

    private void loadSplashAd() {
        String codeId;
        // The ad slot id is chosen by the configured app name; an unlisted name falls back to the
        // first id.
        switch (AppConfig.APP_NAME) {
            case "寻TA":
                codeId = "YOUR_SPLASH_CODE_ID_A";
                break;
            case "定位宝":
                codeId = "YOUR_SPLASH_CODE_ID_B";
                break;
            case "踪迹":
                codeId = "YOUR_SPLASH_CODE_ID_C";
                break;
            case "定位精灵":
                codeId = "YOUR_SPLASH_CODE_ID_D";
                break;
            case "全天守护":
                codeId = "YOUR_SPLASH_CODE_ID_E";
                break;
            case "知位宝":
                codeId = "YOUR_SPLASH_CODE_ID_F";
                break;
            default:
                codeId = "YOUR_SPLASH_CODE_ID_A";
                break;
        }
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                isStart = false;
                goMain();
            }

            @MainThread
            @Override
            public void onTimeout() {
                isStart = false;
                goMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Set as soon as the callback fires. While the ad is on screen, a return through
                // onRestart continues to goMain.
                isStart = true;
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Clears any earlier content, so only this ad's view is in the container.
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                mSplashContainer.addView(view);
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        // Skipping the ad and letting it run out both continue the startup. A
                        // click on the ad leaves for its page, and onRestart continues on return.
                        isStart = false;
                        goMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        isStart = false;
                        goMain();
                    }
                });

            }
        }, AD_TIME_OUT);

    }

    private void goMain() {

        Http.getInstance().initApp(new HttpResultContent<InitApp>() {
            @Override
            public void success(InitApp initApp) {
                // The uid from initialization is stored on every start; the "startApp" key records
                // whether the guide has already been shown.
                SPUtil.put(Constant.uid, initApp.getUid());
                String startApp = SPUtil.getString("startApp","");
                // First run: mark the guide as shown and display it. Navigation then waits for the
                // user's taps instead of going on automatically.
                if (!startApp.equals("startApp")) {
                    SPUtil.put("startApp","startApp");
                    layout.setVisibility(View.VISIBLE);
                } else {
                    Http.getInstance().getUserInfo(new HttpResultContent<UserInfo>() {
                        @Override
                        public void success(UserInfo userInfo) {
                            // State "1" sends message 0 and any other state sends 1; the handler
                            // opens MainActivity for both.
                            if (userInfo.getState().equals("1")) {
                                handler.sendEmptyMessageDelayed(0, 0);
                            } else {
                                handler.sendEmptyMessageDelayed(1, 0);
                            }
                            // Posted sticky, so subscribers that register after this point still
                            // receive this user.
                            EventBus.getDefault().postSticky(userInfo);
                        }
                    });
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // With the screen off nothing is started, but the activity still finishes
                    // below.
                    if (pm.isScreenOn()) {
                        AppStatusManager.getInstance().setAppStatus(1);
                        startActivity(new Intent(StartActivity.this, MainActivity .class));
                    }
                    break;
                default:
                    if (pm.isScreenOn()) {
                        AppStatusManager.getInstance().setAppStatus(1);
                        startActivity(new Intent(StartActivity.this, MainActivity .class));
                    }
                break;
            }
            // Runs for every message, so each path through the handler closes the launch screen.
            finish();
        }
    };
}
