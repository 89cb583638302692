/*
 * Robolectric tests of emergency contacts and SOS sending on three screens: the SOS tab, the SOS
 * screen opened from the home tab, and the contact list opened from the Mine tab. Contacts are
 * added through a dialog by typing, by picking from a fake contacts provider, or by choosing a
 * friend. Sends are verified through the server's SMS outbox, keeping texts that contain 紧急求助, and
 * through the address taken from a simulated GPS fix. The helpers add, fix and tap settle the main
 * looper after acting, so list, dialog and toast state can be asserted straight away.
 */
package com.talrito.zhiweibao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talrito.zhiweibao.server.StubServer;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.MyFriendsActivity;
import com.talrito.zhiweibao.ui.activity.SOSActivity;
import com.talrito.zhiweibao.ui.activity.SOSUserListActivity;
import com.talrito.zhiweibao.ui.fragment.MainFragment;
import com.talrito.zhiweibao.ui.fragment.MineFragment;
import com.talrito.zhiweibao.ui.fragment.SosFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.talrito.zhiweibao.MineTest.dialog;
import static com.talrito.zhiweibao.MineTest.launch;
import static com.talrito.zhiweibao.MineTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SOS tab (job 10), the SOS screen (job 11) and the SOS contact list (job 12). */
public class SosTest extends AppTest {

    /** The phone's contacts app as far as a picked contact goes: the row the picker hands back (AddFriendTest's too). */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by the provider and the test: query hands back these two values whatever it is
         * asked, so a test sets them before the pick result is delivered.
         */
        static String name, number;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row holds exactly two values, name then number, so it fits only a projection of
            // two columns in that order.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{name, number});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; it keeps no state beyond the two static fields.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Types into the open add dialog and submits it. */
    private static void add(String name, String tel) {
        // Waits for any dialog with a submit button, which the add dialogs on the SOS tab, the SOS
        // screen and the contact list all have.
        Dialog dialog = dialog(R.id.submit);
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.phone)).setText(tel);
        dialog.findViewById(R.id.submit).performClick();
        // Settling after submit lets the toast or list change it triggers be seen by the next
        // assertion.
        settle();
    }

    /** The SOS texts the server sent to that number. */
    private static List<String> sms(String tel) {
        List<String> texts = new ArrayList<>();
        // Only texts containing 紧急求助 are kept, so an invitation text sent to the same number does
        // not count.
        for (StubServer.Sms s : server.outbox()) if (s.tel.equals(tel) && s.text.contains("紧急求助")) texts.add(s.text);
        return texts;
    }

    /** A GPS fix as the device reports it; MainActivity turns it into the address "(22.54,113.95)". */
    private static void fix(MainActivity main) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current wall-clock and elapsed times, and its coordinates are what
        // the SMS assertions later look for as (22.54,113.95).
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle();
    }

    private static void tap(RecyclerView list, int row, int id) {
        settle(); // the rows are laid out again before a finger comes down
        // row is a child index among the laid-out rows, which matches the list position while
        // every row is on screen.
        list.getChildAt(row).findViewById(id).performClick();
        settle();
    }

    @Test
    public void sosTabAddsContactsSendsSosAndDeletes() {
        // Both permissions are granted before launch, since this test uses a GPS fix and the
        // contact picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        // Registers the fake under the contacts authority, so the picked contact URI below is
        // answered by Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = launch(true, 2).get();
        View sos = tab(main, SosFragment.class);
        RecyclerView list = sos.findViewById(R.id.list);
        String typed = newTel(), picked = newTel(), friendTel = newTel();

        sos.findViewById(R.id.add_layout).performClick();
        add("妈妈", typed);
        assertEquals("添加成功", toast());

        sos.findViewById(R.id.add_layout).performClick();
        dialog(R.id.user_tel).findViewById(R.id.user_tel).performClick();
        // The picker Intent has no target activity class, so it is fetched with null and
        // identified by its action.
        Intent pick = started(null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Contacts.name = "爸 爸";
        // The number comes back with a dash and a space, for example 13812345678 as 138-1234 5678;
        // the list check below expects the plain 11 digits.
        Contacts.number = picked.substring(0, 3) + "-" + picked.substring(3, 7) + " " + picked.substring(7);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        // The dialog drops the space from the picked name.
        assertEquals("爸爸", ((EditText) dialog(R.id.name).findViewById(R.id.name)).getText().toString());
        latestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> list.getChildCount() == 2);

        // A friend who has a phone number: the one this user invited by it.
        newUser(friendTel);
        // The invite links the new user to this one, so they appear first in the friend picker;
        // the invite's own text to friendTel is filtered out by sms.
        rest(uid(), "invite.set_invite_sms", "tel", friendTel);
        sos.findViewById(R.id.add_layout).performClick();
        Dialog dialog = dialog(R.id.friend_list_check);
        dialog.findViewById(R.id.friend_list_check).performClick();
        // Choosing a friend finishes MyFriendsActivity and fills the still-open add dialog with
        // that friend's number.
        MyFriendsActivity friends = open(MyFriendsActivity.class);
        ((RecyclerView) friends.findViewById(R.id.list)).getChildAt(0).performClick();
        assertTrue(friends.isFinishing());
        assertEquals(friendTel, ((EditText) dialog.findViewById(R.id.phone)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> list.getChildCount() == 3);
        // On this tab rows show only the number, in the order added: typed, picked, then the
        // friend.
        assertTrue(shown(list), shown(list).contains(typed + "|" + picked + "|" + friendTel));

        // The fix comes before the SOS tap so each message can carry the (22.54,113.95) address.
        fix(main);
        sos.findViewById(R.id.sos_state).performClick();
        Dialog send = dialog(R.id.tongyi);
        send.findViewById(R.id.tongyi).performClick();
        waitFor(() -> !send.isShowing());
        for (String tel : new String[]{typed, picked, friendTel}) {
            assertTrue(sms(tel).toString(), sms(tel).get(0).contains("当前位置：(22.54,113.95)"));
        }

        // Deletes the middle row, the picked contact, which needs confirming first.
        tap(list, 1, R.id.delete);
        dialog(R.id.tongyi).findViewById(R.id.tongyi).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(typed + "|" + friendTel, shown(list));
    }

    @Test
    public void sosWithoutContactsGuidesToAddingAndSendsNothing() {
        MainActivity main = launch(false, 2).get();
        int sent = server.outbox().size();
        tab(main, SosFragment.class).findViewById(R.id.sos_state).performClick();
        // For a non-VIP user without contacts, the guide button leads to the membership offer.
        dialog(R.id.yindao).findViewById(R.id.yindao).performClick();
        waitFor(() -> shown(latestDialog().getWindow().getDecorView()).contains("开通会员"));

        main.findViewById(R.id.bar0).performClick();
        tab(main, MainFragment.class).findViewById(R.id.sos).performClick();
        SOSActivity screen = open(SOSActivity.class);
        // The SOS screen checks on its own: with no contacts it toasts rather than sending.
        screen.findViewById(R.id.sos_state).performClick();
        assertEquals("您还没有紧急联系人", toast());
        // An unchanged outbox size shows that neither screen sent a text.
        assertEquals(sent, server.outbox().size());
    }

    @Test
    public void sosContactNeedsElevenDigits() {
        MainActivity main = launch(true, 2).get();
        View sos = tab(main, SosFragment.class);
        String tel = newTel();
        sos.findViewById(R.id.add_layout).performClick();
        // Ten digits, the first dropped, are rejected and the dialog stays open for another try.
        add("哥哥", tel.substring(1));
        assertEquals("请填写正确的手机号", toast());
        assertTrue(latestDialog().isShowing());
        newToast();
        // Twelve digits are rejected too.
        add("哥哥", tel + "0");
        assertEquals("请填写正确的手机号", toast());
        // Spaces in name and number are accepted, and the number is stored as the plain 11 digits,
        // for example 138 12345678 saved as 13812345678.
        add("哥 哥", tel.substring(0, 3) + " " + tel.substring(3));
        RecyclerView list = sos.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(tel, shown(list));
    }

    @Test
    public void sosScreenSendsToAllOrOneAndDeletesInEditMode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts on the home tab, whose sos button opens the SOS screen.
        MainActivity main = launch(true, 0).get();
        fix(main);
        tab(main, MainFragment.class).findViewById(R.id.sos).performClick();
        SOSActivity screen = open(SOSActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        String one = newTel(), two = newTel();
        for (String tel : new String[]{one, two}) {
            screen.findViewById(R.id.add_layout).performClick();
            add("联系人", tel);
        }
        waitFor(() -> list.getChildCount() == 2);

        screen.findViewById(R.id.sos_state).performClick();
        waitFor(() -> "求救发送成功".equals(toast()));
        // sos_state sends to every contact, so each number has exactly one text.
        assertEquals(1, sms(two).size());
        assertTrue(sms(one).get(0).contains("当前位置：(22.54,113.95)"));
        // A row's send button sends to that contact alone: two gets a second text while one stays
        // at one.
        tap(list, 1, R.id.send);
        waitFor(() -> sms(two).size() == 2);
        assertEquals(1, sms(one).size());

        // In edit mode the button reads 完成, sos_state sends nothing to one, and a row's send
        // button deletes the row instead of sending.
        screen.findViewById(R.id.edit).performClick();
        assertEquals("完成", shown(screen.findViewById(R.id.edit)));
        screen.findViewById(R.id.sos_state).performClick();
        tap(list, 0, R.id.send);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(two, shown(list));
        assertEquals(1, sms(one).size());
    }

    @Test
    public void sosScreenHasNothingToEditWithoutAList() {
        signIn("no-such-user"); // the server refuses the list
        // Built without an Intent and without MainActivity, for the refused user set above.
        SOSActivity screen = Robolectric.buildActivity(SOSActivity.class).setup().get();
        settle();
        // With no list loaded, the edit button does not switch to 完成.
        screen.findViewById(R.id.edit).performClick();
        assertEquals("编辑", shown(screen.findViewById(R.id.edit)));
    }

    @Test
    public void sosContactListShowsAddsAndDeletes() {
        MainActivity main = launch(true, 4).get();
        tab(main, MineFragment.class).findViewById(R.id.layout7).performClick();
        SOSUserListActivity screen = open(SOSUserListActivity.class);
        View empty = screen.findViewById(R.id.not_text);
        // The empty notice shows before any contact exists.
        assertTrue(empty.isShown());
        String tel = newTel();
        screen.findViewById(R.id.add).performClick();
        add("姐姐", tel);
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        // Rows on this screen show the name as well as the number.
        assertEquals("姐姐|" + tel, shown(list));
        assertFalse(empty.isShown());
        // On this screen the row's send control removes the contact, which brings the empty notice
        // back.
        tap(list, 0, R.id.send);
        waitFor(() -> empty.isShown());
        assertEquals(0, list.getChildCount());
    }
}
