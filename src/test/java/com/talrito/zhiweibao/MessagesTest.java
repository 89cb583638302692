package com.talrito.zhiweibao;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.MessageActivity;
import com.talrito.zhiweibao.ui.dialog.PermissionDialog;
import com.talrito.zhiweibao.ui.fragment.MessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 9: a friend's request to see the user's location, answered from the messages tab or MessageActivity. */
public class MessagesTest extends AppTest {

    /** A friend who invited the user's number asks, from the friend's own device, to see the user's location. */
    private static String friendAsks(String tel) {
        String friend = newUser(newTel());
        rest(friend, "invite.set_invite_sms", "tel", tel);
        rest(friend, "user.send_put_in", "id", ownLink(friend).get("id").getAsString());
        return friend;
    }

    /** The first row of uid's friend list (here each side has one friend), as uid's home tab gets it. */
    private static JsonObject ownLink(String uid) {
        return rest(uid, "user.get_user_friend_list").getAsJsonArray().get(0).getAsJsonObject();
    }

    private static View row(RecyclerView list, int i) {
        return HostTest.laidOut(list).getChildAt(i);
    }

    /** Taps the request row, answers in the dialog with the button given; returns the toast. */
    private static String answer(RecyclerView list, String name, int button) {
        row(list, 0).performClick();
        PermissionDialog dialog = (PermissionDialog) latestDialog();
        assertEquals(name, ((TextView) dialog.findViewById(R.id.text2)).getText().toString());
        dialog.findViewById(button).performClick();
        waitFor(() -> !dialog.isShowing());
        return toast();
    }

    @Test
    public void requestOnTheMessagesTabIsAccepted() {
        String tel = newTel(), me = newUser(tel), friend = friendAsks(tel);
        String name = ownLink(me).get("remark").getAsString();
        signIn(me);
        MainActivity main = main();
        main.findViewById(R.id.bar1).performClick();
        RecyclerView list = tab(main, MessageFragment.class).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList(name, "申请查看您的位置，点击查看")));
        assertEquals("系统消息", texts(row(list, 1)).get(0));

        android.app.Dialog before = latestDialog();
        row(list, 1).performClick(); // the system row opens nothing
        assertSame(before, latestDialog());

        assertEquals("已同意", answer(list, name, R.id.btn1));
        assertEquals("3", ownLink(friend).get("friend_state").getAsString());
        waitFor(() -> texts(row(list, 0)).contains("您已同意对方查看您的位置"));
    }

    @Test
    public void requestOnTheMessageScreenIsRefused() {
        String tel = newTel(), me = newUser(tel), friend = friendAsks(tel);
        signIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        String name = texts(row(list, 0)).get(0);
        assertTrue(texts(row(list, 0)).contains("申请查看您的位置，是否同意"));

        assertEquals("已拒绝", answer(list, name, R.id.btn2));
        assertEquals("4", ownLink(friend).get("friend_state").getAsString());
        waitFor(() -> screen.findViewById(R.id.tips).isShown()); // no requests left: 暂无消息
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(texts(screen).contains(name));
    }
}
