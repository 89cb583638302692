// Stand-in for the Pangle ad SDK's TTNativeExpressAd (type only: no ad is ever loaded here).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    void render();

    View getExpressAdView();

    int getInteractionType();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
