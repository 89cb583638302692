/*
 * Robolectric tests of the VIP purchase screens, run against the shared test server. They cover
 * ordering a plan through the WeChat mini program, the stay-offer on leaving, pull-to-refresh of
 * plans, plan content, and the pay_list.temp_type routing from the Mine tab. Helpers read the
 * server's private orders map by reflection, find which resource an ImageView's drawable came
 * from, and fake the mini program's answer through WeChatTest.answer. Tests that edit the server's
 * config (price, content, temp_type) restore the old value in a finally block, so later tests read
 * the defaults even when an assertion fails.
 */
package com.talrito.zhiweibao;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.activity.VipGetActivity3List;
import com.talrito.zhiweibao.ui.activity.VipGetActivity4;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.PayShortDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.talrito.zhiweibao.LoginTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20 (the VIP screens), the temp_type routing and the VIP gate. */
public class VipTest extends AppTest {

    /** The plans of the server's orders for a user, oldest first (the server keeps them for the pay callback). */
    private static List<String> orders(String uid) {
        // Walks the values of the server's private orders map by reflection and keeps the plan of
        // each order whose uid matches; the result follows the map's iteration order.
        List<String> plans = new ArrayList<>();
        for (Object o : ReflectionHelpers.<Map<String, Object>>getField(server, "orders").values()) {
            if (uid.equals(ReflectionHelpers.getField(o, "uid"))) plans.add(ReflectionHelpers.getField(o, "plan"));
        }
        return plans;
    }

    private static int image(Activity a, int id) {
        // Asks Robolectric's drawable shadow which resource the ImageView's image was created
        // from, so a test can tell images apart, e.g. the submit button switching to
        // R.mipmap.dianjixufei once the user is VIP.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** WeChat's answer after the mini program's pay page closed. */
    private static void miniProgramSays(String rspMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The result travels as JSON in extMsg, e.g. {"rspMsg":"支付成功"}; rspMsg is pasted in
        // unescaped, so it must contain no double quote.
        resp.extMsg = "{\"rspMsg\":\"" + rspMsg + "\"}";
        WeChatTest.answer(resp);
    }

    @Test
    public void planIsOrderedThroughTheMiniProgramAndPaymentRefreshes() {
        MainActivity main = mainOnMine(false);
        tap(mine(main).findViewById(R.id.vip_img));
        VipGetActivity2 vip = open(VipGetActivity2.class);
        // The plans load asynchronously; all three default prices must be shown before a row is
        // picked.
        waitFor(() -> texts(vip).containsAll(java.util.Arrays.asList("68", "38", "18")));

        // The second row (index 1) is chosen; the order assertion below expects it to be recorded
        // as plan "2".
        tap(((RecyclerView) vip.findViewById(R.id.list)).getChildAt(1));
        // The agreement box starts ticked, so this tap clears it and submit is refused with a
        // toast; the next tap ticks it again.
        tap(vip.findViewById(R.id.checkbox));
        tap(vip.findViewById(R.id.submit));
        assertEquals("请先勾选服务协议后继续购买", toast());
        tap(vip.findViewById(R.id.checkbox));
        tap(vip.findViewById(R.id.submit));
        // Submitting only creates the order; the user stays non-VIP until the server marks the
        // payment.
        waitFor(() -> !orders(uid()).isEmpty());
        assertEquals("[2]", orders(uid()).toString());
        assertEquals("0", user(uid()).get("is_vip").getAsString());
        assertNull(started()); // the mini program's launch reaches no WeChat here

        // A failure answer is shown as its own text and changes nothing.
        miniProgramSays("支付失败");
        assertEquals("支付失败", toast());
        server.setVip(uid()); // the payment made in the (absent) mini program
        miniProgramSays("支付成功");
        assertEquals("支付完成", toast());
        // After the success answer the screen reloads the user's status, so the submit image turns
        // into the renewal one.
        waitFor(() -> image(vip, R.id.submit) == R.mipmap.dianjixufei);
    }

    @Test
    public void leavingAsksNonVipsToStayAndVipsSeeTheRenewal() {
        String uid = guest();
        VipGetActivity vip = Robolectric.buildActivity(VipGetActivity.class).setup().get();
        settle();
        // As a non-VIP guest, back opens PayShortDialog instead of finishing; only the dialog's
        // close_2 button finishes the screen.
        tap(vip.findViewById(R.id.back));
        assertTrue(latestDialog() instanceof PayShortDialog);
        assertFalse(vip.isFinishing());
        tap(latestDialog().findViewById(R.id.close_2));
        assertTrue(vip.isFinishing());

        server.setVip(uid);
        VipGetActivity renew = Robolectric.buildActivity(VipGetActivity.class).setup().get();
        // Once VIP, the screen shows the renewal text and the server's vip_time in R.id.date, and
        // back finishes at once without showing a dialog.
        waitFor(() -> texts(renew).contains("继续续费"));
        assertEquals(user(uid).get("vip_time").getAsString(), text(renew.getWindow().getDecorView(), R.id.date));
        tap(renew.findViewById(R.id.back));
        assertTrue(renew.isFinishing());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void pullToRefreshShowsTheNewPlans() {
        guest();
        // Both list screens are checked with the same edit to plan 0's price.
        for (Class<? extends Activity> screen : Arrays.asList(VipGetActivity3List.class, VipGetActivity2.class)) {
            Activity vip = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> texts(vip).contains("68"));
            JsonObject plan = plans().get(0).getAsJsonObject();
            try {
                plan.addProperty("price", "58");
                // Pulling makes the screen fetch the config again, so the edited price 58 replaces
                // 68.
                pull(vip.findViewById(R.id.refresh_layout));
                waitFor(() -> texts(vip).contains("58"));
            } finally {
                // Restoring here keeps 68 for the next screen in the loop and for later tests,
                // even when the wait fails.
                plan.addProperty("price", "68");
            }
        }
    }

    @Test
    public void aPlanWithOneMarkerShowsItsWholeContent() {
        guest();
        JsonObject plan = plans().get(1).getAsJsonObject();
        String saved = plan.get("content").getAsString();
        try {
            // The content contains "ss" once; the row must show the whole string unchanged.
            plan.addProperty("content", "原价78元ss/季");
            VipGetActivity4 vip = Robolectric.buildActivity(VipGetActivity4.class).setup().get();
            waitFor(() -> texts(vip).contains("68"));
            assertTrue(texts(HostTest.laidOut(vip.findViewById(R.id.list))).contains("原价78元ss/季"));
        } finally {
            plan.addProperty("content", saved);
        }
    }

    private static JsonArray plans() {
        return server.config().getAsJsonObject("pay_list").getAsJsonArray("info");
    }

    @Test
    public void tempTypeChoosesTheScreenAndSharingIsForVipsOnly() {
        JsonObject payList = server.config().getAsJsonObject("pay_list");
        String saved = payList.get("temp_type").getAsString();
        Class<?>[] screens = {VipGetActivity2.class, VipGetActivity3List.class, VipGetActivity4.class, VipGetActivity.class};
        try {
            MainActivity main = mainOnMine(false);
            // temp_type 1 to 4 map in order to the entries of screens; each is opened from the
            // Mine tab's vip image and must load its plans.
            for (int t = 1; t <= 4; t++) {
                payList.addProperty("temp_type", String.valueOf(t));
                tap(mine(main).findViewById(R.id.vip_img));
                        // The cast is unchecked because screens holds Class<?>.
                        @SuppressWarnings("unchecked")
                Activity screen = open((Class<Activity>) screens[t - 1]);
                waitFor(() -> texts(screen).contains("68"));
            }
            // An unknown type such as 9 opens no screen at all.
            payList.addProperty("temp_type", "9");
            tap(mine(main).findViewById(R.id.vip_img));
            assertNull(started());

            // Sharing: a non-VIP is offered membership; its screen falls back to the first kind.
            tap(mine(main).findViewById(R.id.layout2));
            assertTrue(latestDialog() instanceof GetVipDialog);
            tap(latestDialog().findViewById(R.id.submit));
                assertEquals(VipGetActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            payList.addProperty("temp_type", saved);
        }
    }
}
