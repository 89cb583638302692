/*
 * Drives StartActivity under Robolectric in three launch situations and checks what it leaves
 * behind: preferences, the User store, the sticky UserInfo event and the next activity it starts.
 * The first test writes no preferences before launch and so sees the guide; the second writes
 * firstInstall and startApp first; the third changes the stub server's switches and
 * AppConfig.IS_HUAWEI and puts them back in finally, since both are static and would carry into
 * later tests. Each test uses waitFor because the launch's server replies arrive asynchronously.
 */
package com.talrito.zhiweibao;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.app.Keys;
import com.talrito.zhiweibao.app.User;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.StartActivity;
import com.talrito.zhiweibao.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: StartActivity's first run (guide), later runs (ad switch, user info) and the Huawei build. */
public class LaunchTest extends AppTest {

    /**
     * The application's shadow records every startActivity call in a queue:
     * peekNextStartedActivity leaves the entry there, while getNextStartedActivity removes it.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Reports which drawable resource the indicator's background was inflated from, so the
     * selected and unselected guide marks are compared by resource id rather than by pixels.
     */
    private static int mark(StartActivity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstRunShowsTheGuideAndEntersMain() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Waits until the guide is shown and the 会员试用 entry has been written, since the assertions
        // below need both.
        waitFor(() -> start.findViewById(R.id.layout).isShown() && User.get(Keys.会员试用) != null);
        assertFalse(uid().isEmpty());
        assertEquals("true", User.get(Keys.会员试用));
        assertEquals(R.drawable.start_select_mark, mark(start, R.id.mark1));

        start.findViewById(R.id.img1).performClick();
        // Runs 600 ms of the main looper's virtual clock so that delayed work posted by the tap on
        // img1 has run before the visibility and mark checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, start.findViewById(R.id.img1).getVisibility());
        assertEquals(R.drawable.start_no_select_mark, mark(start, R.id.mark1));
        assertEquals(R.drawable.start_select_mark, mark(start, R.id.mark2));
        // The guide is still showing at this point, so nothing has been started yet.
        assertTrue(app().peekNextStartedActivity() == null);

        start.findViewById(R.id.into).performClick();
        // Settling lets the click's work finish; getNextStartedActivity then takes the
        // MainActivity intent off the queue.
        settle();
        assertEquals(MainActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterRunAsksTheAdSwitchLoadsUserInfoAndOpensMain() {
        // Both preferences are written before the activity is created, so this launch is treated
        // as a later run and the guide stays hidden.
        SPUtil.put("firstInstall", false);
        SPUtil.put("startApp", "startApp");
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Uses peek so that the intent stays queued for getNextStartedActivity on the next line.
        waitFor(() -> app().peekNextStartedActivity() != null);
        Intent next = app().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SPUtil.getBoolean(Constant.AD_IS_SHOW, false));
        assertFalse(start.findViewById(R.id.layout).isShown());
        // The user info loaded during launch is left as a sticky event, and its id must match the
        // signed-in uid.
        UserInfo info = EventBus.getDefault().getStickyEvent(UserInfo.class);
        assertEquals(uid(), info.getId());
    }

    @Test
    public void huaweiBuildAsksItsSwitchBeforeTheGuide() {
        // The stub server's switches are changed before launch; the assertion below expects
        // try_vip "0" to end as 会员试用 "false".
        server.config().getAsJsonObject("switches").addProperty("huawei_AB_app", "1");
        server.config().getAsJsonObject("switches").addProperty("try_vip", "0");
        AppConfig.IS_HUAWEI = true;
        try {
            StartActivity start = Robolectric.setupActivity(StartActivity.class);
            waitFor(() -> start.findViewById(R.id.layout).isShown() && User.get(Keys.会员试用) != null);
            assertTrue(SPUtil.getBoolean(Constant.HUAWEI_AB_APP, false));
            assertEquals("false", User.get(Keys.会员试用));
        } finally {
            AppConfig.IS_HUAWEI = false;
            server.config().getAsJsonObject("switches").addProperty("huawei_AB_app", "0");
            server.config().getAsJsonObject("switches").addProperty("try_vip", "1");
        }
    }
}
