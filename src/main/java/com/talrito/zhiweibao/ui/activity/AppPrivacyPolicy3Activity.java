/*
 * Shows the payment agreement page from the server in a WebView. initView finds the WebView and
 * the back row, setListener makes the back row finish the activity, and initData configures the
 * WebView and loads the page. Its setup differs from the privacy screen only in the path and in
 * hiding the on-screen zoom buttons.
 */
package com.talrito.zhiweibao.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.utils.StatusBarUtil;

/**
 * 支付协议
 */
public class AppPrivacyPolicy3Activity extends BaseActivity {

    private WebView webview2;
    private RelativeLayout layout_back;
    /**
     * Built once at class initialisation from the second base URL, the payment path and the app's
     * English name as the pj query value.
     */
    public static final String LoadURL = AppConfig.BaseUrl[1] + "web/payment?pj=" + AppConfig.APP_NAME_EN;

    @Override
    protected int getLayout() {

        setBarColor(Color.TRANSPARENT,true);

        StatusBarUtil.setStatusBarMode(this, true,R.color.black );

        return R.layout.dt_activity_app_privacy_policy3;
    }

    @Override
    protected void initView() {
        webview2 = findViewById(R.id.webview2);
        layout_back = findViewById(R.id.layout_back);

    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        initWebSetting();
    }

    private void initWebSetting() {
        WebSettings mWebSettings = webview2.getSettings();
        // JavaScript is on and DOM storage off. Built-in zoom keeps pinch gestures while the next
        // call hides the zoom buttons, and the wide viewport with overview mode fits the page to
        // the screen width.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);

        // Loading comes last so the page renders with the settings above.
        webview2.loadUrl(LoadURL);
    }

}
