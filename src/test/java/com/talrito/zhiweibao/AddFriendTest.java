/*
 * Robolectric tests of the add-friend screen. Each test signs a fresh user in, opens the main
 * screen and taps its add button to reach CheckFriendActivity, then drives the number field and
 * buttons. It checks labels, dialogs, toasts and started intents against what the AppTest server
 * answers. Because lookups answer off the main thread, type and waitFor spin the main looper until
 * the screen has reacted.
 */
package com.talrito.zhiweibao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.talrito.zhiweibao.ui.activity.CheckFriendActivity;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.HuaWeiPermissionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.talrito.zhiweibao.TrackTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: add a friend (CheckFriendActivity), opened from the home tab's add button. */
public class AddFriendTest extends AppTest {

    /**
     * signIn must come first because main() starts MainActivity for the stored uid; the click then
     * starts the screen that open builds from the started intent.
     */
    private static CheckFriendActivity open(String uid) {
        signIn(uid);
        main().findViewById(R.id.ding).performClick();
        return open(CheckFriendActivity.class);
    }

    private static String type(CheckFriendActivity a, String text) {
        ((TextView) a.findViewById(R.id.edit_view)).setText(text);
        // The phone label starts with the searching text until the lookup answer arrives, so this
        // wait is what makes the returned state label current.
        waitFor(() -> !label(a, R.id.phone).startsWith("搜索中"));
        return label(a, R.id.state);
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void vipLooksUpNumbersAndInvitesBySms() {
        // friendTel gets registered to a second user and stranger to nobody; me has no number and
        // is made VIP, which makes the state label visible.
        String friendTel = newTel(), stranger = newTel(), me = newUser(null);
        newUser(friendTel);
        server.setVip(me);
        CheckFriendActivity a = open(me);

        assertEquals("未注册", type(a, stranger));
        assertEquals(stranger, label(a, R.id.phone));
        assertEquals("已注册", type(a, friendTel));
        // A registered number comes back masked, e.g. 13700000001 shows as 137****0001.
        assertEquals(masked(friendTel), label(a, R.id.phone));
        assertTrue(shown(a, R.id.state));

        // the first invite asks through the permission note; a number of 10 digits is refused
        ((TextView) a.findViewById(R.id.edit_view)).setText(friendTel.substring(1));
        a.findViewById(R.id.send).performClick();
        assertTrue(latestDialog() instanceof HuaWeiPermissionDialog);
        // Confirming the note continues the send, which then rejects the 10-digit text with a
        // toast; this one ask is not repeated on later sends.
        latestDialog().findViewById(R.id.submit).performClick();
        assertEquals("请填写正确的手机号", toast());

        // Refills the full number and waits for its lookup before sending again.
        type(a, friendTel);
        a.findViewById(R.id.send).performClick();
        // The SMS intent only starts after the invite request's answer arrives, hence the wait.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + friendTel, sms.getDataString());
        // Asking the server the same invite request as me gives the text the SMS body must carry.
        String text = rest(me, "invite.set_invite_sms", "tel", friendTel).getAsJsonObject().get("msg").getAsString();
        assertEquals(text, sms.getStringExtra("sms_body"));

        a.findViewById(R.id.remove).performClick(); // the invite made them friends
        assertEquals("好友已存在", type(a, friendTel));

        // Clears earlier toasts so the wait below matches only the share's toast.
        newToast();
        a.findViewById(R.id.we_chat_share_layout).performClick();
        waitFor(() -> "没安装微信哦".equals(toast()));
    }

    @Test
    public void lookupOnlyAtElevenDigitsAndNonVipIsSentToMembership() {
        CheckFriendActivity a = open(newUser(null));
        TextView edit = a.findViewById(R.id.edit_view);
        String tel = newTel();
        // Ten digits trigger no lookup: the info panel stays hidden while the clear button already
        // shows.
        edit.setText(tel.substring(1));
        assertTrue(!shown(a, R.id.info_layout) && shown(a, R.id.remove));
        type(a, tel);
        assertTrue(shown(a, R.id.info_layout) && !shown(a, R.id.state)); // the label is for members only
        a.findViewById(R.id.remove).performClick();
        assertTrue(!shown(a, R.id.info_layout) && !shown(a, R.id.remove));
        // Exactly one search request went out, for the 11-digit number; the 10-digit text and the
        // clear sent none.
        assertEquals(1, sent("user.tel_search").size());

        edit.setText(tel);
        // For a non-member the send first shows the permission note, and confirming it brings the
        // membership offer.
        a.findViewById(R.id.send).performClick();
        latestDialog().findViewById(R.id.submit).performClick();
        assertTrue(latestDialog() instanceof GetVipDialog && latestDialog().isShowing());
        latestDialog().dismiss();
        a.findViewById(R.id.send).performClick(); // no second permission note
        assertTrue(latestDialog() instanceof GetVipDialog && latestDialog().isShowing());
        latestDialog().dismiss();
        a.findViewById(R.id.we_chat_share_layout).performClick();
        assertTrue(latestDialog() instanceof GetVipDialog && latestDialog().isShowing());
        // None of the three attempts reached the invite endpoint.
        assertEquals(0, sent("invite.set_invite_sms").size());
    }

    @Test
    public void contactsAreReadOnlyOnceAllowed() {
        String tel = newTel();
        newUser(tel);
        // The contact's number is split 3-4-4 by a dash and a space, so the screen must strip them
        // to get the 11 digits.
        SosTest.Contacts.name = "张三";
        SosTest.Contacts.number = tel.substring(0, 3) + "-" + tel.substring(3, 7) + " " + tel.substring(7);
        Robolectric.setupContentProvider(SosTest.Contacts.class, ContactsContract.AUTHORITY);
        CheckFriendActivity a = open(newUser(null));

        a.findViewById(R.id.tel_list).performClick();
        deny(a);
        assertEquals("请开启获取通讯录权限后再试", toast());
        // After the refusal no pick intent was started.
        assertEquals(null, picker(a));

        // allowed in the system's settings, as the toast asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.findViewById(R.id.tel_list).performClick();
        Intent pick = picker(a);
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // Returns the URI of the first phone row as the picker's result, which the screen reads
        // from the shared provider.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The dash and space are gone and the lookup runs on the plain number.
        assertEquals(tel, label(a, R.id.edit_view));
        waitFor(() -> label(a, R.id.phone).contains("****"));
    }

    /** The contact picker the screen opened, if any. */
    private static Intent picker(CheckFriendActivity a) {
        // getNextStartedActivityForResult consumes each entry, so this skips the permission
        // requests and leaves only later starts for the next call.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_PICK.equals(i.intent.getAction())) return i.intent;
        }
        return null;
    }

    /** The user refuses in the system's permission dialog. */
    private static void deny(CheckFriendActivity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Feeds the denial back the way the system would; settle then lets the screen's toast run.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
    }
}
