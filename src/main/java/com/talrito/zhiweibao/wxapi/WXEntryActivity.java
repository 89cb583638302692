/*
 * Receives the WeChat SDK's callbacks for share, payment, mini-program payment and login, and
 * reports outcomes to the rest of the app through EventBus and toasts. handleIntent routes the
 * incoming intent to onResp, which closes the activity on every branch. A login response carries a
 * code that start exchanges with the backend for a user id. Which event follows depends on the
 * Type that WeChat.login saved before sending the request. The IWXAPI comes from the WeChat
 * singleton, so WeChat.initWeiXin must have run first.
 */
package com.talrito.zhiweibao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LoginCallMine;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.eventBus.LoginDefault;
import com.talrito.zhiweibao.model.eventBus.PayOk;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WeChat.getInstance().getApi();

        try {

            // A false result means the intent held no WeChat callback, so the activity closes at
            // once; any exception here, including one from a null api, is caught and only printed.
            boolean flag =  api.handleIntent(getIntent(), this);
            if (!flag){
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new callback when the activity is
        // reused, then dispatches it as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.e("错误状态码：" + resp.errCode);
        // Only errCode ERR_OK branches further by response type; cancel, denial and any other code
        // just log and close.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        LogUtils.e("1111");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        LogUtils.e("2222");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                        WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                        // extMsg is the JSON the mini program returns; Gson gives null for null or
                        // empty input, which the null check below covers.
                        String extraData = launchMiniProgramResp.extMsg;
                        LogUtils.e(extraData);
                        Gson gson = new Gson();
                        Map map = gson.fromJson(extraData, Map.class);
                        if (map!=null){
                            String msg = (String) map.get("rspMsg");
                            if (msg!=null){
                                // Only this exact rspMsg text counts as success; any other
                                // non-null message posts PayOk(false), and a missing rspMsg posts
                                // nothing.
                                if (msg.equals("支付成功")){
                                    ToastUtils.makeToast(this,"支付完成");
                                    EventBus.getDefault().post(new PayOk(true));
                                }else{
                                    ToastUtils.makeToast(this,"支付失败");
                                    EventBus.getDefault().post(new PayOk(false));
                                }
                            }
                        }
                        finish();
                        break;
                    default:
                        LogUtils.e("3333");
                        finish();
                        break;
                }
                // Runs after the inner switch; a login response falls to that switch's default
                // branch, and its finish() does not stop this method, so the code is still
                // exchanged.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    //用户换取access_token的code，仅在ErrCode为0时有效
                    String code = newResp.code;
                    start(code);
                    LogUtils.e("微信code: " + code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.e("onResp ERR_USER_CANCEL ");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.e("onResp ERR_AUTH_DENIED");
                finish();
                break;
            default:
                LogUtils.e("onResp default errCode " + resp.errCode);
                finish();
                break;
        }
    }



    /**
     * The trailing finish() runs right after the request is issued, so the activity starts closing
     * without waiting for the reply, and the callback's own finish() comes later.
     */
    private void start(String code) {

        Http.getInstance().weChatLogin(code, new HttpResultContent<InitApp>() {
            @Override
            public void success(InitApp object) {

                // The uid is saved first, so it is already in SPUtil when the events below are
                // posted.
                SPUtil.put(Constant.uid,object.getUid());
                // LOGIN_DEFAULT and LOGIN_MINE post distinct events, while SHARE and CASH only
                // show a toast asking the user to continue their action.
                switch (WeChat.getInstance().getType()){
                    case LOGIN_DEFAULT:
                        EventBus.getDefault().post(new LoginDefault()); break;
                    case LOGIN_MINE:
                        EventBus.getDefault().post(new LoginCallMine()); break;
                    case SHARE:
                        ToastUtils.makeToast(WXEntryActivity.this,"登录成功，继续分享吧~");

                        break;
                    case CASH:
                        ToastUtils.makeToast(WXEntryActivity.this,"登录成功，继续提现吧~");
                        break;
                }

                // When enabled in AppConfig, reports device identifiers read from SPUtil, each
                // defaulting to an empty string; the reply is ignored.
                if (AppConfig.isReportImei) {
                    Http.getInstance().reportIMEI(SPUtil.getString("imei", ""), SPUtil.getString("oaid", ""),
                            SPUtil.getString("mac", ""), SPUtil.getString("androidid", ""), new HttpResultNullDate<SwModel>() {
                                @Override
                                public void success() {

                                }
                            });
                }

                WXEntryActivity.this.finish();
            }
        });
        finish();

    }

}
