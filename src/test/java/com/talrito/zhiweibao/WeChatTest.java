/*
 * Robolectric tests of the app's WeChat flows: login by a WeChat code from the login screen and
 * from the Mine tab, cancel and deny answers, and sharing while WeChat is not installed. answer()
 * plays WeChat by sending through the OpenSDK's MMessageActV2 channel, captures the
 * WXEntryActivity intent that this starts, and builds that activity so its handler runs. auth()
 * builds the SendAuth response it carries. Codes are made from newTel() so that each test reaches
 * a fresh server account.
 */
package com.talrito.zhiweibao;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.ui.activity.LoginActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.talrito.zhiweibao.LoginTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 (WeChat's answers to WXEntryActivity) and job 25 (share to WeChat). */
public class WeChatTest extends AppTest {

    /**
     * Plays WeChat answering the app: WeChat sends the response through the OpenSDK's message channel (the
     * SDK's own MMessageActV2, from WeChat's package, with WeChat's token), which starts the app's WXEntryActivity.
     */
    static WXEntryActivity answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response is written in the SDK's own bundle format, which lets WXEntryActivity's SDK
        // handler rebuild it.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.WX_APP_ID;
        args.bundle = bundle;
        args.launchMode = 1; // a plain startActivity rather than through a PendingIntent
        // The wrapper reports WeChat's package name as the sender; send must return true, or the
        // test stops here.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        // Robolectric only records started activities, so the recorded intent is taken and the
        // entry activity is built from it by hand.
        Intent intent = started(WXEntryActivity.class);
        newToast();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        settle();
        return entry;
    }

    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatCodeFromTheLoginScreenLogsIn() {
        LoginActivity login = loginScreen().get();
        tap(login.findViewById(R.id.we_chat_login));
        assertNull(started()); // WeChat is not installed: the SDK opens nothing, the screen waits for an answer
        assertFalse(login.isFinishing());

        // Error code 0 is the SDK's ERR_OK; the code is unique, so the server treats it as a new
        // WeChat user.
        WXEntryActivity entry = answer(auth(0, "wx" + newTel()));
        assertTrue(entry.isFinishing());
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("2", user(uid()).get("state").getAsString());
    }

    @Test
    public void weChatCodeFromTheMineTabSwitchesToItsOwner() {
        String code = "wx" + newTel();
        // Logging the code in directly on the server first gives it an existing owner, whose uid
        // the app must switch to.
        String owner = rest(newUser(null), "login.wx_login", "code", code).getAsJsonObject().get("uid").getAsString();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(newTel());
        MainActivity main = mainOnMine(false);
        tap(mine(main).findViewById(R.id.user_nick));
        tap(latestDialog().findViewById(R.id.wechat_login));
        // The choice dialog closes as soon as WeChat login is picked, before any answer arrives.
        assertFalse(latestDialog().isShowing());

        answer(auth(0, code));
        waitFor(() -> text(mine(main), R.id.user_id).equals("用户ID:" + owner));
        assertEquals(owner, uid());
        assertEquals("绑定成功", toast());
    }

    @Test
    public void cancelOrDenyLeavesTheUserAsGuest() {
        LoginActivity login = loginScreen().get();
        String guest = uid();
        tap(login.findViewById(R.id.login));
        // Both failure codes must still close the entry activity, while the login screen stays
        // open and the guest's uid and state stay unchanged.
        for (int err : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            assertTrue(answer(auth(err, "wx" + newTel())).isFinishing());
        }
        assertFalse(login.isFinishing());
        assertEquals(guest, uid());
        assertEquals("1", user(guest).get("state").getAsString());
    }

    @Test
    public void vipSharesTheServersLinkAndWeChatIsMissing() {
        // mainOnMine(true) starts as VIP, so layout2 shares at once instead of offering
        // membership.
        tap(mine(mainOnMine(true)).findViewById(R.id.layout2));
        // The app shares only after the server's link arrived; WeChat is not installed.
        waitFor(() -> "没安装微信哦".equals(toast()));
    }
}
