package com.talrito.zhiweibao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.ui.activity.AIServiceActivity;
import com.talrito.zhiweibao.ui.activity.LocationTipsActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivityNew;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.SOSUserListActivity;
import com.talrito.zhiweibao.ui.activity.SettingActivity;
import com.talrito.zhiweibao.ui.activity.StartActivity;
import com.talrito.zhiweibao.ui.activity.UseActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.fragment.MineFragment;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab (job 13), and the launch and server helpers the SOS, settings and page tests share. */
public class MineTest extends AppTest {

    private static final int[] BARS = {R.id.bar0, R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4};
    private static long nextTel = 13700000000L + System.nanoTime() % 1000000L * 100;

    /** ToastUtils mutes a toast within 3 s of the last one; each test starts unmuted, as a new process would. */
    @Before
    public void before() {
        unmuteToasts();
    }

    static void unmuteToasts() {
        ReflectionHelpers.setStaticField(ToastUtils.class, "timeShow", Long.MIN_VALUE / 2);
    }

    /** A launcher tap on a first run: the guide, 进入, MainActivity (its first-start tips closed), then the tab. */
    static ActivityController<MainActivity> launch(boolean vip, int tab) {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        waitFor(() -> start.findViewById(R.id.layout).isShown());
        if (vip) server.setVip(uid());
        start.findViewById(R.id.into).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next()).setup();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().dismiss();
        main.get().findViewById(BARS[tab]).performClick();
        settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the launch itself started (the location permission request)
        }
        return main;
    }

    /** The dialog now showing, once it has that view. */
    static Dialog dialog(int id) {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(id) != null);
        return latestDialog();
    }

    static String uid() {
        return SPUtil.getString(Constant.uid, "");
    }

    /** The view of the tab the pager shows for that fragment class. */
    static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** The next screen the app started. */
    static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** A request to the server stand-in as a device with that uid sends it; returns the answer's data. */
    static JsonObject api(String uid, String pathQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathQuery).openConnection();
        c.setRequestProperty("uid", uid);
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), JsonObject.class);
            assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
            return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
        }
    }

    static String newTel() {
        return String.valueOf(nextTel++);
    }

    /** A user made on another device: a guest, then bound to a phone number and/or WeChat. */
    static String newUser(String tel, boolean weChat) throws IOException {
        String uid = api("", "api/init?pj=zhiweibao").get("uid").getAsString();
        if (weChat) api(uid, "api/rest?pj=zhiweibao&method=login.wx_login&code=wx" + uid);
        if (tel != null) {
            api(uid, "api/rest?pj=zhiweibao&method=login.get_tel_code&tel=" + tel);
            String sms = server.outbox().get(server.outbox().size() - 1).text;
            String code = sms.replaceAll(".*?(\\d{6}).*", "$1");
            api(uid, "api/rest?pj=zhiweibao&method=login.tel_login&tel=" + tel + "&code=" + code);
        }
        return uid;
    }

    /** The text of the last toast (ToastUtils puts it in a view of its own, never attached to a window). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    static String shown(View view) {
        return String.join("|", texts(view));
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        SPUtil.put(Constant.AD_IS_SHOW, true); // as an earlier run stored it from the is_show switch
        MainActivity main = launch(false, 4).get();
        View mine = tab(main, MineFragment.class);
        waitFor(() -> shown(mine).contains("立即登录"));
        assertTrue(texts(mine.findViewById(R.id.ad_layout)).isEmpty());

        mine.findViewById(R.id.vip_img).performClick();
        assertEquals(VipGetActivity2.class.getName(), next().getComponent().getClassName());
        int[] rows = {R.id.layout0, R.id.layout1, R.id.layout3, R.id.layout5, R.id.layout6, R.id.layout7};
        Class<?>[] screens = {LocationTipsActivity.class, LocationsActivityNew.class, SettingActivity.class,
                AIServiceActivity.class, UseActivity.class, SOSUserListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent intent = next();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 1) assertEquals(uid(), intent.getStringExtra("id"));
        }

        mine.findViewById(R.id.layout2).performClick();
        assertTrue(shown(latestDialog().getWindow().getDecorView()).contains("开通会员"));
        latestDialog().dismiss();
        mine.findViewById(R.id.layout4).performClick();
        waitFor(() -> "已是最新版本".equals(toast()));

        unmuteToasts();
        mine.findViewById(R.id.layout8).performClick();
        dialog(R.id.submit).findViewById(R.id.submit).performClick();
        waitFor(() -> "暂无试用资格，开通会员即可使用全部功能".equals(toast()));

        mine.findViewById(R.id.user_nick).performClick();
        waitFor(() -> shown(latestDialog().getWindow().getDecorView()).contains("获取验证码"));
    }

    @Test
    public void mineHeaderFollowsUserStateAndVip() throws IOException {
        ActivityController<MainActivity> main = launch(false, 4);
        View mine = tab(main.get(), MineFragment.class);
        waitFor(() -> shown(mine).contains("立即登录"));
        assertTrue(shown(mine).contains("登录探索「黑科技」|立即登录|绑定手机"));
        assertTrue(shown(mine).contains("前去解锁"));
        assertFalse(mine.findViewById(R.id.is_vip).isShown());

        String tel3 = newTel(), tel4 = newTel();
        String[] uids = {newUser(tel3, false), newUser(null, true), newUser(tel4, true)}; // states 3, 2, 4
        server.setVip(uids[2]);
        String[] nicks = {tel3.substring(0, 3) + "****" + tel3.substring(7), "用户" + uids[1],
                tel4.substring(0, 3) + "****" + tel4.substring(7)};
        for (int i = 0; i < uids.length; i++) {
            SPUtil.put(Constant.uid, uids[i]);
            main.pause().stop().restart().resume();
            String id = "用户ID:" + uids[i];
            waitFor(() -> shown(mine).contains(id));
            assertTrue(shown(mine), shown(mine).startsWith(nicks[i] + "|" + id));
            assertEquals(i == 1, shown(mine).contains("绑定手机"));
            assertEquals(i == 2, mine.findViewById(R.id.is_vip).isShown());
            assertTrue(shown(mine).contains(i == 2 ? "查看详情" : "前去解锁"));
        }
    }
}
