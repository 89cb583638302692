/*
 * Checks MainActivity for a guest. It checks that the activity consumes the sticky UserInfo and
 * replaces it with the server's, stores the device's ids in preferences, and shows the 温馨提示 dialog
 * only on its first start. It also checks that it recolours the tab labels, turns a location fix
 * into an address that it shows and uploads, and opens the update dialog when the server reports a
 * newer version. Device ids, the phone permission and the IMEI are planted in Robolectric shadows
 * before the activity is built, because it reads them while starting.
 */
package com.talrito.zhiweibao;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: MainActivity. */
public class MainScreenTest extends HostTest {

    @Test
    public void mainScreenTakesUserInfoTabsFixesAndDeviceIds() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        shadowOf(app.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
        String uid = guest();
        UserInfo sticky = new UserInfo();
        EventBus.getDefault().postSticky(sticky);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity removes the sticky event when it starts; waiting on identity then shows
        // that the server's user info has replaced the posted one.
        assertNull(EventBus.getDefault().getStickyEvent(UserInfo.class));
        waitFor(() -> a.getUserInfo() != sticky);
        assertEquals(uid, a.getUserInfo().getId());
        assertEquals("861234567890123", SPUtil.getString("imei", null));
        assertEquals("02:11:22:33:44:55", SPUtil.getString("mac", null));
        assertEquals("a1b2c3d4", SPUtil.getString("androidid", null));

        Dialog tips = latestDialog();
        assertTrue(texts(tips.getWindow().getDecorView()).contains("温馨提示"));
        tips.findViewById(R.id.btn1).performClick();
        assertFalse(tips.isShowing());

        a.findViewById(R.id.bar4).performClick();
        settle();
        // 0xFF4753FF marks the selected tab's label and 0xFF999999 an unselected one.
        assertEquals(0xFF4753FF, ((TextView) a.findViewById(R.id.bar4)).getCurrentTextColor());
        assertEquals(0xFF999999, ((TextView) a.findViewById(R.id.bar0)).getCurrentTextColor());
        a.findViewById(R.id.bar0).performClick();
        settle();
        assertEquals(0xFF4753FF, ((TextView) a.findViewById(R.id.bar0)).getCurrentTextColor());

        // Grants whatever the activity asked for and reports the result by hand with request code
        // 1; each 0 is PackageManager.PERMISSION_GRANTED.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        a.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        fix(a, 22.54, 113.95, "广东省深圳市南山区科技园", "深圳市");
        // thisAddress holds the geocoder's address line followed by the coordinates in
        // parentheses.
        assertEquals("广东省深圳市南山区科技园(22.54,113.95)", BaseFragment.thisAddress);
        assertEquals("广东省深圳市南山区科技园", ((TextView) a.findViewById(R.id.user_address)).getText().toString());
        settle();
        // Settling lets the upload finish; the server's point.get for this uid then contains the
        // latitude.
        assertTrue(rest(uid, "point.get", "from", uid).toString().contains("\"latitude\":22.54"));
        // A second MainActivity must not show a new tips dialog, so latestDialog is still the
        // first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(tips, latestDialog());
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdateDialog() {
        guest();
        // is_new is set only around main() and reset in finally, because the server config is
        // shared by later tests.
        server.config().getAsJsonObject("version").addProperty("is_new", "1");
        try {
            main();
        } finally {
            server.config().getAsJsonObject("version").addProperty("is_new", "0");
        }
        // Asserts the dialog's texts in view order: title, message and button.
        assertEquals("[发现新版本, 请更新到最新版本后继续使用。, 立即更新]", texts(latestDialog().getWindow().getDecorView()).toString());
    }
}
