/*
 * Robolectric test of the settings screen reached from the Mine tab. A phone user is signed in,
 * and settings is built from the Intent the Mine row issued. Its rows are then checked: the two
 * policy rows start their pages, the service row's dialog copies an account to the clipboard, and
 * 21 taps on the icon reveal device info. The login button then logs out, which leaves a new guest
 * uid in state 1; its result is handed back to MainActivity, which should offer login. Reopening
 * settings as that guest shows the other login image and a toast instead of logging out.
 */
package com.talrito.zhiweibao;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy2Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicyActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.SettingActivity;
import com.talrito.zhiweibao.ui.fragment.MineFragment;
import com.talrito.zhiweibao.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.talrito.zhiweibao.MineTest.dialog;
import static com.talrito.zhiweibao.MineTest.launch;
import static com.talrito.zhiweibao.MineTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (job 19), opened from the Mine tab's settings row. */
public class SettingTest extends AppTest {

    /**
     * Returns the mipmap the login button's drawable was created from, so tests compare resource
     * ids rather than images.
     */
    private static int loginImage(SettingActivity settings) {
        ImageView btn = settings.findViewById(R.id.btn);
        return shadowOf(btn.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsPagesServiceDeviceInfoLogoutAndLogin() {
        MainActivity main = launch(false, 4).get();
        View mine = tab(main, MineFragment.class);
        String user = signIn(newUser(newTel())); // as a phone login on this device stores it

        mine.findViewById(R.id.layout3).performClick();
        Intent open = started(SettingActivity.class);
        // Built from the Intent the row issued, so settings receives whatever extras MainActivity
        // put there.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        waitFor(() -> settings.findViewById(R.id.login).isShown());
        // setting_login_btn2 is expected for a signed-in phone user; the guest at the end gets
        // setting_login_btn1.
        assertEquals(R.mipmap.setting_login_btn2, loginImage(settings));

        settings.findViewById(R.id.layout2).performClick();
        started(AppPrivacyPolicyActivity.class);
        settings.findViewById(R.id.layout3).performClick();
        started(AppPrivacyPolicy2Activity.class);
        settings.findViewById(R.id.layout5).performClick();
        assertTrue(shown(dialog(R.id.btn1).getWindow().getDecorView()).contains("wxaccount_a"));
        latestDialog().findViewById(R.id.btn1).performClick();
        ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wxaccount_a", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        View info = settings.findViewById(R.id.info);
        // Twenty taps are not enough: the info panel stays hidden until the 21st.
        for (int i = 0; i < 20; i++) settings.findViewById(R.id.icon).performClick();
        assertFalse(info.isShown());
        settings.findViewById(R.id.icon).performClick();
        assertTrue(shown(info), shown(info).contains("androidid:" + SPUtil.getString("androidid", "")));

        settings.findViewById(R.id.login).performClick();
        waitFor(settings::isFinishing);
        String guest = uid();
        assertNotEquals(user, guest);
        assertEquals("1", user(guest).get("state").getAsString());
        // Delivers settings' result code to MainActivity for the Intent that opened it, as the
        // framework would on return.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(shown(dialog(R.id.other_login).getWindow().getDecorView()).contains("登录后即可与好友共享位置"));
        latestDialog().dismiss();

        // The new guest: the row now logs in, and one-key login is unavailable on this device.
        newToast();
        mine.findViewById(R.id.layout3).performClick();
        SettingActivity again = open(SettingActivity.class);
        waitFor(() -> again.findViewById(R.id.login).isShown());
        assertEquals(R.mipmap.setting_login_btn1, loginImage(again));
        again.findViewById(R.id.login).performClick();
        assertEquals("点击个人中心头像即可登录", toast());
        assertTrue(again.isFinishing());
    }
}
