/*
 * Initializes the process-wide helpers once, before any activity, receiver or network code runs,
 * so SPUtil, Utils and the WeChat helper are ready for them.
 */
package com.talrito.zhiweibao.app;

import android.app.Application;

import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.Utils;
import com.talrito.zhiweibao.wxapi.WeChat;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        Utils.init(this);
        WeChat.getInstance().initWeiXin(this, AppConfig.WX_APP_ID);
    }
}
