/*
 * Robolectric tests of MainActivity's home tab. Each test creates users and friend links on the
 * server, starts the main screen, and then checks rows, dialogs, toasts and started activities.
 * The private helpers reach the MainFragment view and its list through field a, so each test sets
 * it with main() before calling them. row waits for a remark to appear, and tap clears toasts,
 * clicks a view in that row and settles. The last test swaps the server's api/rest handler for one
 * returning code 501 and removes it again in finally.
 */
package com.talrito.zhiweibao;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.ui.activity.CheckFriendActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivityNew;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.SOSActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.activity.VipGetActivity3List;
import com.talrito.zhiweibao.ui.activity.VipGetActivity4;
import com.talrito.zhiweibao.ui.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-5: the home tab (MainFragment), opening a friend, renaming and deleting one; HttpObserver's branches. */
public class HomeTabTest extends HostTest {

    /**
     * Set by each test before any helper below runs; every helper reads the current tab through
     * it.
     */
    private MainActivity a;

    private View home() {
        return tab(a, MainFragment.class);
    }

    private ViewGroup list() {
        return laidOut(home().findViewById(R.id.list));
    }

    /** The row showing this friend's remark (waits for it). */
    private View row(String remark) {
        // Rows appear only after the list request answers, so the wait comes before the lookup.
        waitFor(() -> texts(list()).contains(remark));
        return rowOf(list(), remark);
    }

    private void tap(String remark, int id) {
        // Clearing toasts first lets the caller's toast waits match only what this tap produced.
        newToast();
        row(remark).findViewById(id).performClick();
        settle();
    }

    private String dialogText() {
        return texts(latestDialog().getWindow().getDecorView()).toString();
    }

    private void pull() {
        pull(home().findViewById(R.id.refresh_layout));
    }

    @Test
    public void homeTabShowsMeMyFriendsAndMessages() {
        String me = guest();
        String seen = friendOf(me), unseen = friendOf(me);
        answer(me, seen, "1");
        report(seen, 22.5, 113.9);
        // unseen is asking the guest and has no point, so its row shows the no-location text and
        // the message bar shows.
        ask(unseen, me);
        a = main();
        waitFor(() -> home().findViewById(R.id.message).isShown());
        List<String> seenRow = texts(row(nick(seen)));
        // In the row's visible texts, index 1 is the point with six decimals and index 2 a time
        // starting with a 20xx year.
        assertEquals("22.500000,113.900000", seenRow.get(1));
        assertTrue(seenRow.get(2).startsWith("20"));
        ImageView avatar = row(nick(seen)).findViewById(R.id.user_icon);
        waitFor(() -> avatar.getDrawable() != null);
        assertTrue(texts(row(nick(unseen))).contains("好友暂无位置信息"));
        // Feeding main this location shows the tips line and puts the address into user_address.
        fix(a, 22.54, 113.95, "广东省深圳市南山区科技园", "深圳市");
        waitFor(() -> home().findViewById(R.id.tips_text).isShown());
        assertEquals("广东省深圳市南山区科技园", ((TextView) home().findViewById(R.id.user_address)).getText().toString());
        assertTrue(((TextView) home().findViewById(R.id.times)).getText().toString().startsWith("20"));

        String later = friendOf(me);
        // Handles unseen's request with state 2, using the record id from row(unseen, me); after
        // the pull the message bar is gone.
        rest(me, "user.hendle_put_in", "id", row(unseen, me).get("id").getAsString(), "state", "2");
        pull();
        row(nick(later));
        waitFor(() -> !home().findViewById(R.id.message).isShown());
        // A location in another city hides the tips line again.
        fix(a, 30.27, 120.15, "浙江省杭州市西湖区文三路", "杭州市");
        waitFor(() -> !home().findViewById(R.id.tips_text).isShown());

        home().findViewById(R.id.sos).performClick();
        // The SOS screen receives the address the fragment last stored in
        // BaseFragment.thisAddress.
        assertEquals(BaseFragment.thisAddress, started(SOSActivity.class).getStringExtra("address"));
        home().findViewById(R.id.add_friend).performClick();
        started(CheckFriendActivity.class);
    }

    @Test
    public void aFriendIsOnlyOpenedForAVipAndTheOfferFollowsTempType() {
        String me = guest();
        String name = nick(friendOf(me));
        a = main();
        // Each temp_type is paired with the offer screen the dialog's submit must open; 9 is
        // unlisted and leads to VipGetActivity2, the same as 1.
        Object[][] routes = {{"1", VipGetActivity2.class}, {"2", VipGetActivity3List.class},
                {"3", VipGetActivity4.class}, {"4", VipGetActivity.class}, {"9", VipGetActivity2.class}};
        // The server and its config live for the whole test JVM, so finally puts temp_type back to
        // 1 for later tests.
        try {
            for (Object[] r : routes) {
                server.config().getAsJsonObject("pay_list").addProperty("temp_type", (String) r[0]);
                // The offer shows whether or not the user info has been loaded yet.
                if (r[0].equals("2")) forgetUserInfo();
                tap(name, R.id.layout);
                // The guest is not VIP, so the tap shows an offer dialog instead of the track;
                // waiting covers the tap loading user info first.
                waitFor(() -> latestDialog().isShowing());
                latestDialog().findViewById(R.id.submit).performClick();
                started((Class<?>) r[1]);
            }
        } finally {
            server.config().getAsJsonObject("pay_list").addProperty("temp_type", "1");
        }
    }

    @Test
    public void aVipOpensAFriendByItsState() {
        String me = guest();
        server.setVip(me);
        // Four friends in distinct states: allowed with answer 1, asking the guest, none with no
        // answer yet, and refused with answer 2.
        String allowed = friendOf(me), asking = friendOf(me), none = friendOf(me), refused = friendOf(me);
        answer(me, allowed, "1");
        ask(asking, me);
        answer(me, refused, "2");
        a = main();

        tap(nick(allowed), R.id.layout);
        Intent track = started(LocationsActivityNew.class);
        // The track intent's id extra is the friend's uid.
        assertEquals(allowed, track.getStringExtra("id"));
        assertFalse(track.getBooleanExtra("isMySelf", true));

        // The state decides too when the tap comes before the user info is loaded.
        forgetUserInfo();
        tap(nick(asking), R.id.layout);
        waitFor(() -> "对方已向您发出申请~".equals(toast()));
        // An asking friend gets only a toast; nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        tap(nick(none), R.id.layout);
        assertTrue(dialogText().contains("暂未获得该好友的授权"));
        // For a friend with no answer yet, submit sends an application and toasts success.
        latestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> "申请成功".equals(toast()));
        settle(); // the dialog's close reloads the list: the row's state is then "2"
        // The application reached none's friend records.
        assertTrue(rest(none, "user.get_friend_record").toString().contains(me));

        tap(nick(none), R.id.layout);
        assertTrue(dialogText().contains("正在申请该好友的授权"));
        // While the application is pending, submit only closes the dialog.
        latestDialog().findViewById(R.id.submit).performClick();
        assertFalse(latestDialog().isShowing());

        tap(nick(refused), R.id.layout);
        assertTrue(dialogText().contains("好友已拒绝您的申请"));
        // For a refused friend, submit applies again, which shows up in refused's records after
        // settle.
        latestDialog().findViewById(R.id.submit).performClick();
        settle();
        assertTrue(rest(refused, "user.get_friend_record").toString().contains(me));
    }

    @Test
    public void renameAndDeleteAFriendOnTheServer() {
        String me = guest();
        String kept = friendOf(me), gone = friendOf(me);
        a = main();

        tap(nick(kept), R.id.edit_name);
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.nick_name)).setText(" 老 王 ");
        // Spaces inside the name are removed too, not just at the ends: " 老 王 " is stored as "老王".
        edit.findViewById(R.id.submit).performClick();
        waitFor(() -> "修改成功".equals(toast()));
        row("老王");
        // The server's remark for kept, read from the guest's side, matches the shown one.
        assertEquals("老王", row(me, kept).get("remark").getAsString());

        // The friend removed me on their device; my list still shows them, and the server's refusal is toasted.
        rest(gone, "user.del_friend", "friend_uid", me);
        tap(nick(gone), R.id.edit_name);
        edit = latestDialog();
        ((EditText) edit.findViewById(R.id.nick_name)).setText("小李");
        edit.findViewById(R.id.submit).performClick();
        waitFor(() -> "该好友不存在".equals(toast()));
        // On the server's refusal the dialog stays open with the typed name.
        assertTrue(edit.isShowing());
        edit.dismiss();

        tap("老王", R.id.edit_name);
        // Deleting removes the link in both directions, as the two null checks below show.
        latestDialog().findViewById(R.id.delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertNull(row(me, kept));
        assertNull(row(kept, me));
        waitFor(() -> list().getChildCount() == 0);
    }

    @Test
    public void a501AnswerDeliversNothingWhere200WithoutDataClears() {
        String me = guest();
        String friend = friendOf(me);
        ask(friend, me);
        a = main();
        row(nick(friend));
        // The friend is deleted on the server, so any working refresh would empty the list.
        rest(me, "user.del_friend", "friend_uid", friend);
        // Reads the server's private HttpServer by reflection and routes api/rest to a handler
        // that counts calls.
        HttpServer http = ReflectionHelpers.getField(server, "http");
        AtomicInteger answered = new AtomicInteger();
        http.createContext("/api/rest", ex -> {
            answered.incrementAndGet();
            // The HTTP status is 200, but the body's code is 501 with null data.
            byte[] b = "{\"code\":501,\"message\":\"服务繁忙\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        try {
            newToast();
            pull();
            // A pull sends two api/rest requests, both answered with 501 here.
            waitFor(() -> answered.get() == 2);
            settle();
        } finally {
            // Removing the context restores the server's normal api/rest handling for the rest of
            // the test and later tests.
            http.removeContext("/api/rest");
        }
        // After the 501 answers the old row and the message bar remain and no toast appeared, so
        // those answers delivered nothing.
        row(nick(friend));
        assertEquals(View.VISIBLE, home().findViewById(R.id.message).getVisibility());
        assertNull(toast());
        // With normal answers back, the 200 answers without data clear both the list and the
        // message bar.
        pull();
        waitFor(() -> list().getChildCount() == 0 && !home().findViewById(R.id.message).isShown());
    }
}
