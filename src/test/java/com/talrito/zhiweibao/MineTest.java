/*
 * Robolectric tests for the Mine tab, plus three static helpers that the SOS, settings and page
 * tests import. launch walks a first run from StartActivity through its 进入 button into
 * MainActivity, closes the first dialog MainActivity shows, and taps one of the five bottom bars.
 * dialog waits for a showing dialog that holds a given view. shown flattens a view's texts into
 * one pipe-joined string that assertions match with equals or contains. The two tests drive the
 * tab by clicks, checking what each row starts or shows and how the header changes as different
 * users sign in.
 */
package com.talrito.zhiweibao;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Mine tab (job 13), and the launch and dialog helpers the SOS, settings and page tests share. */
public class MineTest extends AppTest {

    /**
     * Bottom bar ids indexed by tab position; the tests pair 0 with MainFragment, 2 with
     * SosFragment and 4 with MineFragment.
     */
    private static final int[] BARS = {R.id.bar0, R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4};

    /** A launcher tap on a first run: the guide, 进入, MainActivity (its first-start tips closed), then the tab. */
    static ActivityController<MainActivity> launch(boolean vip, int tab) {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        waitFor(() -> start.findViewById(R.id.layout).isShown());
        // VIP is set on the server for the current uid before 进入 is tapped, so MainActivity's
        // first loads already see a VIP user.
        if (vip) server.setVip(uid());
        start.findViewById(R.id.into).performClick();
        // The Intent StartActivity issued is reused, so MainActivity gets the same extras a real
        // launch would pass.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        // The tab tap waits until the first-start tips dialog is up, and closing it first leaves
        // later dialog waits to find a newer dialog.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().dismiss();
        main.get().findViewById(BARS[tab]).performClick();
        settle();
        return main;
    }

    /** The dialog now showing, once it has that view. */
    static Dialog dialog(int id) {
        // All conditions are checked together: a showing dialog that lacks the view keeps the wait
        // going, so callers get the dialog their tap opened.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(id) != null);
        return latestDialog();
    }

    /**
     * For example, a contact row holding 姐姐 and a number yields "姐姐|<number>", which the SOS list
     * assertions compare against.
     */
    static String shown(View view) {
        return String.join("|", texts(view));
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        // Even with the stored ad switch on, the tab is expected to show no text inside ad_layout.
        SPUtil.put(Constant.AD_IS_SHOW, true); // as an earlier run stored it from the is_show switch
        MainActivity main = launch(false, 4).get();
        View mine = tab(main, MineFragment.class);
        // 立即登录 marks the guest header as filled in, so the checks below do not run against an
        // empty tab.
        waitFor(() -> shown(mine).contains("立即登录"));
        assertTrue(texts(mine.findViewById(R.id.ad_layout)).isEmpty());

        mine.findViewById(R.id.vip_img).performClick();
        started(VipGetActivity2.class);
        // rows and screens are paired by index; layout2, layout4 and layout8 give a dialog or a
        // toast rather than a screen and are checked after the loop.
        int[] rows = {R.id.layout0, R.id.layout1, R.id.layout3, R.id.layout5, R.id.layout6, R.id.layout7};
        Class<?>[] screens = {LocationTipsActivity.class, LocationsActivityNew.class, SettingActivity.class,
                AIServiceActivity.class, UseActivity.class, SOSUserListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent intent = started(screens[i]);
            // Index 1 is the track row, which must pass the current uid as the "id" extra.
            if (i == 1) assertEquals(uid(), intent.getStringExtra("id"));
        }

        mine.findViewById(R.id.layout2).performClick();
        // For a non-VIP user this row shows a dialog offering 开通会员 instead of a screen.
        assertTrue(shown(latestDialog().getWindow().getDecorView()).contains("开通会员"));
        latestDialog().dismiss();
        mine.findViewById(R.id.layout4).performClick();
        waitFor(() -> "已是最新版本".equals(toast()));

        newToast();
        mine.findViewById(R.id.layout8).performClick();
        // Confirming the trial dialog as a non-VIP guest yields the no-trial toast.
        dialog(R.id.submit).findViewById(R.id.submit).performClick();
        waitFor(() -> "暂无试用资格，开通会员即可使用全部功能".equals(toast()));

        // A guest's nickname opens a login dialog, recognised by its 获取验证码 button.
        mine.findViewById(R.id.user_nick).performClick();
        waitFor(() -> shown(latestDialog().getWindow().getDecorView()).contains("获取验证码"));
    }

    @Test
    public void mineHeaderFollowsUserStateAndVip() {
        ActivityController<MainActivity> main = launch(false, 4);
        View mine = tab(main.get(), MineFragment.class);
        waitFor(() -> shown(mine).contains("立即登录"));
        // A guest's header shows the login prompt, the login button and the bind-phone link in
        // that order.
        assertTrue(shown(mine).contains("登录探索「黑科技」|立即登录|绑定手机"));
        assertTrue(shown(mine).contains("前去解锁"));
        assertFalse(mine.findViewById(R.id.is_vip).isShown());

        String tel3 = newTel(), tel4 = newTel();
        String[] uids = {newUser(tel3), newUser(null), newUser(tel4)};
        // Only uids[1] and uids[2] log in by WeChat here; uids[0] keeps the state its phone
        // sign-up gave it.
        for (int i = 1; i < 3; i++) rest(uids[i], "login.wx_login", "code", "wx" + uids[i]); // states 3, 2, 4
        server.setVip(uids[2]);
        // A user with a phone is expected to show the masked number, and one without a phone shows
        // 用户 followed by the uid.
        String[] nicks = {masked(tel3), "用户" + uids[1], masked(tel4)};
        for (int i = 0; i < uids.length; i++) {
            signIn(uids[i]);
            // The stop and restart cycle is what the header reload is expected from; the wait
            // below holds until the new uid shows.
            main.pause().stop().restart().resume();
            String id = "用户ID:" + uids[i];
            waitFor(() -> shown(mine).contains(id));
            assertTrue(shown(mine), shown(mine).startsWith(nicks[i] + "|" + id));
            // Only the user without a phone (i == 1) is offered 绑定手机.
            assertEquals(i == 1, shown(mine).contains("绑定手机"));
            // Only uids[2], made VIP above, shows the VIP badge and 查看详情.
            assertEquals(i == 2, mine.findViewById(R.id.is_vip).isShown());
            assertTrue(shown(mine).contains(i == 2 ? "查看详情" : "前去解锁"));
        }
    }
}
