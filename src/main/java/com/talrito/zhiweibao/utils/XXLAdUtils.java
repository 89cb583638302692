/*
 * Keeps one shared express ad from the TTAdSdk library and hands its view to whichever FrameLayout
 * asks. load requests one ad asynchronously; its callback stores the first result in mTTAd, binds
 * interaction and download listeners, and renders it. getView returns the current ad view, or an
 * empty View before any ad arrives, and starts a fresh load on every third call. The new ad
 * replaces the old one only once the callback fires.
 */
package com.talrito.zhiweibao.utils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.talrito.zhiweibao.app.AppConfig;

import java.util.List;

public class XXLAdUtils {

    /**
     * Built once from the Context passed to the first getInstance call; later contexts are
     * ignored.
     */
    private TTAdNative mTTAdNative;
    /**
     * Most recently loaded ad, replaced by each successful load callback.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Layout from the previous getView call, cleared on the next one.
     */
    private FrameLayout ad_layout;
    private static XXLAdUtils xxlAdUtils;
    /**
     * Counts getView calls to pace reloads.
     */
    private int count = 0;
    private boolean reset = true;

    private XXLAdUtils(Context context) {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    public static XXLAdUtils getInstance(Context context) {
        return xxlAdUtils != null ? xxlAdUtils : (xxlAdUtils = new XXLAdUtils(context));
    }

    /**
     * 加载信息流模板广告
     */
    public void load() {
        //按应用名称选择代码位ID
        String codeId = "";
        // Chooses the code id by app name; default shares the first case, so an unknown name gets
        // that id.
        switch (AppConfig.APP_NAME) {
            default:
            case "寻TA":
                codeId = "YOUR_CODE_ID_DEFAULT";
                break;
            case "速寻":
                codeId = "YOUR_CODE_ID_SUXUN";
                break;
            case "知位宝":
                codeId = "YOUR_CODE_ID_ZHIWEIBAO";
                break;
            case "定位精灵":
                codeId = "YOUR_CODE_ID_DINGWEIJINGLING";
                break;
            case "定位宝":
                codeId = "YOUR_CODE_ID_DINGWEIBAO";
                break;
            case "踪迹":
                codeId = "YOUR_CODE_ID_ZONGJI";
                break;
            case "全天守护":
                codeId = "YOUR_CODE_ID_QUANTIANSHOUHU";
                break;
        }
        // Asks for one ad with deep links supported, express size Utils.getWidth() by 300 dp and
        // image size 640 by 320.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //模板广告期望的大小,单位dp
                .setExpressViewAcceptedSize(Utils.getWidth(), 300)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Failures are only logged; mTTAd keeps the previous ad.
                LogUtils.e("load error : " + code + ", " + message);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the current ad unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                LogUtils.e("获取到广告");
                // Only the first ad is kept, matching setAdCount(1); listeners are bound before
                // render so they receive its result.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.e("广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.e("广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.e(msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        //下载类广告才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Only download-type ads get the download listener, and all its callbacks are empty.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    public View getView(FrameLayout ad_layout) {
        if (this.ad_layout != null) {
            // If the caller added the earlier view to that layout, clearing it detaches the view.
            // An Android View can have only one parent, and the same ad view may be returned
            // again.
            this.ad_layout.removeAllViews();
        }
        this.ad_layout = ad_layout;
        // 每取三次重新加载一次广告
        if ((++count) % 3 == 0) {
            // count starts at 0, so reloads happen on calls 3, 6, 9 and so on; the first ad needs
            // a direct load() call. The load is asynchronous, so this call still returns the old
            // ad.
            load();
        }
        // Before any ad has loaded, returns a blank View built from Utils.getContext().
        if (mTTAd != null)
            return mTTAd.getExpressAdView();
        else return new View(Utils.getContext());
    }
}
