/*
 * Robolectric test of the alternate home tab and the friend page it opens. It uses a VIP guest
 * with two friends: one who granted access and reported a point, and one who is asking for access.
 * The guest opens the third bottom tab and reaches the page; the test checks its address label,
 * its two rows and where taps on rows and buttons lead. Friend links and points are set up on the
 * server through helpers inherited from HostTest and AppTest.
 */
package com.talrito.zhiweibao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrito.zhiweibao.ui.activity.CopyMainFragmentActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.MessageActivity;
import com.talrito.zhiweibao.ui.fragment.MainFragmentCopy;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: the alternate home tab (MainFragmentCopy) and the friend page it opens (CopyMainFragmentActivity). */
public class CopyHomeTest extends HostTest {

    @Test
    public void alternateTabOpensTheFriendPage() {
        String me = guest();
        server.setVip(me);
        String seen = friendOf(me), asking = friendOf(me);
        // With state 1 the guest may see seen's location, which the later row tap relies on to
        // open the track.
        answer(me, seen, "1");
        // The reported point is shown in the row with six decimals, as 22.500000,113.900000.
        report(seen, 22.5, 113.9);
        ask(asking, me);
        MainActivity main = main();
        main.findViewById(R.id.bar3).performClick();
        settle();
        View tab = tab(main, MainFragmentCopy.class);
        assertTrue(texts(tab).contains("查看好友位置"));
        tab.findViewById(R.id.goto_friend_page).performClick();
        // Built from the intent the tab started, so the page runs with the extras the tab gave it.
        CopyMainFragmentActivity page = Robolectric.buildActivity(CopyMainFragmentActivity.class,
                started(CopyMainFragmentActivity.class)).setup().get();

        // The location is fed to main, yet the page's own address label shows it.
        fix(main, 22.54, 113.95, "广东省深圳市南山区科技园", "深圳市");
        assertEquals("广东省深圳市南山区科技园", ((TextView) page.findViewById(R.id.user_address)).getText().toString());
        waitFor(() -> page.findViewById(R.id.message).isShown());
        ViewGroup list = page.findViewById(R.id.list);
        // One row per friend; the list is laid out before it is counted.
        waitFor(() -> laidOut(list).getChildCount() == 2);
        assertTrue(texts(list).containsAll(Arrays.asList(nick(seen), "22.500000,113.900000", nick(asking), "好友暂无位置信息")));

        newToast();
        // Before the user info is cached, the tap loads it and the state still decides.
        forgetUserInfo();
        rowOf(list, nick(asking)).findViewById(R.id.layout).performClick();
        waitFor(() -> "对方已向您发出申请~".equals(toast()));
        rowOf(list, nick(seen)).findViewById(R.id.layout).performClick();
        Intent track = started(LocationsActivity.class);
        assertFalse(track.getBooleanExtra("isMySelf", true));
        // The track intent carries seen's single reported point and is not for the user themself.
        assertEquals(1, track.getParcelableArrayListExtra("list").size());
        forgetUserInfo();
        page.findViewById(R.id.my_self).performClick();
        // The my_self button opens the same track screen for the user's own points.
        assertTrue(started(LocationsActivity.class).getBooleanExtra("isMySelf", false));
        page.findViewById(R.id.ding).performClick();
        started(MessageActivity.class);
    }
}
