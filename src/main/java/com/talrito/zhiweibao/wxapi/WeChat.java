/*
 * Holds the app's single IWXAPI and drives WeChat login, web-page sharing and app payment through
 * it. initWeiXin must run first: it creates and registers the api and stores the context later
 * used for toasts and the share thumbnail. Each request is sent to WeChat, whose answer arrives in
 * WXEntryActivity. For login, the Type saved here tells that activity what to do once the code is
 * exchanged. Sharing and payment first fetch their data from the backend through Http and send
 * from its success callback.
 */
package com.talrito.zhiweibao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.ShareModel;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信类
 */

public class WeChat {
    private static WeChat weChat = null;
    private IWXAPI api;
    /**
     * Static and set by initWeiXin; read by login's error toast and by shareToChat.
     */
    private static Context mContext;

    public static WeChat getInstance() {
        if (weChat == null) {
            weChat = new WeChat();
        }
        return weChat;
    }

    public void initWeiXin(Context context, @NonNull String app_id) {
        mContext = context;
        // An empty id only shows a toast; the api is still created and registered with it.
        if (TextUtils.isEmpty(app_id)) {
            Toast.makeText(context.getApplicationContext(), "微信组件异常", Toast.LENGTH_SHORT).show();
        }
        api = WXAPIFactory.createWXAPI(context, app_id, true);
        api.registerApp(app_id);
    }

    IWXAPI getApi() {
        return api;
    }

    /**
     * 枚举:每次使用微信登陆需要在枚举中添加自己登录要做的功能，并在WXEntryActivity中处理
     */
    public enum Type {
        LOGIN_DEFAULT, LOGIN_MINE,SHARE,CASH
    }

    /**
     * Static so it lasts until WXEntryActivity reads it through getType; each login call
     * overwrites it, so only the latest request's purpose is kept.
     */
    private static Type type;

    Type getType() {
        return type;
    }

    public void login(@NonNull Type type){
        WeChat.type=type;
        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-profile authorisation; the state value travels with the request and comes
        // back in the auth response.
        req.scope = "snsapi_userinfo";
        req.state = AppConfig.WECHAT_STATE;
        if (getApi() != null) {
            getApi().sendReq(req);
        } else {
            Toast.makeText(mContext, "微信组件异常 （api = null）", Toast.LENGTH_SHORT).show();
        }
    }


    public void sendToShare(String target) {
        Http.getInstance().getShareUrl(new HttpResultContent<ShareModel>() {
            @Override
            public void success(final ShareModel object) {
               shareToChat(object.getLink(),object.getTitle(),object.getContent());
            }
        });

    }
    private void shareToChat(String url,String title,String content){
        // Stops with a toast when WeChat is not installed, before any bitmap is decoded or any
        // request is sent.
        if (!WeChat.getInstance().getApi().isWXAppInstalled()) {
            ToastUtils.makeToast(mContext,"没安装微信哦");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;

        // Decodes the app icon from resources to serve as the preview image shown in the chat.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.icon, null);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req sendMessageToWX = new SendMessageToWX.Req();
        sendMessageToWX.scene = SendMessageToWX.Req.WXSceneSession;// 分享到会话
        sendMessageToWX.message = msg;
        // The current time in milliseconds gives each request its own transaction id.
        sendMessageToWX.transaction = String.valueOf(System.currentTimeMillis());
        WeChat.getInstance().getApi().sendReq(sendMessageToWX);
    }





    public void pay(String order_no, Activity activity){
        Http.getInstance().getOrder(order_no, "wxpay", new HttpResultContent<WeChatOrder>() {
            @Override
            public void success(WeChatOrder object) {

                PayReq req = new PayReq();
                req.appId = AppConfig.WX_APP_ID;
                // The appid from the server replaces the configured one set on the line above, so
                // the server's value is what gets sent.
                req.appId			= object.getWxpay().getAppid();
                req.partnerId		= object.getWxpay().getPartnerid();
                req.prepayId		= object.getWxpay().getPrepayid();
                req.nonceStr		= object.getWxpay().getNoncestr();
                req.timeStamp		= object.getWxpay().getTimestamp();
                req.packageValue	= object.getWxpay().getPackageX();
                req.sign			= object.getWxpay().getSign();
                // The result comes back to WXEntryActivity as a pay response, which only closes
                // that activity.
                req.extData			= "app data";

                api.sendReq(req);


            }
        });

    }


     public void checkLogin(CheckLoginCallBack callBack){

    }



    public interface CheckLoginCallBack {
        void ok();
        void no();
    }
}
