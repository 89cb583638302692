package com.talrito.zhiweibao;

import android.app.Application;

import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.StartActivity;
import com.talrito.zhiweibao.ui.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. The server stand-in runs (AppTest), a launcher tap starts
 * StartActivity, the first run's guide is entered, MainActivity runs, a location fix arrives as the device would
 * send it (HostTest), and what each screen shows is printed.
 */
public class StartExample extends HostTest {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        System.out.println("server stand-in at " + server.baseUrl());

        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        waitFor(() -> start.findViewById(R.id.layout).isShown());
        System.out.println("StartActivity (first run guide): " + texts(start));

        start.findViewById(R.id.into).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        settle();
        MainActivity activity = main.get();
        if (latestDialog() != null && latestDialog().isShowing()) {
            System.out.println("first-start dialog: " + texts(latestDialog().getWindow().getDecorView()));
            latestDialog().dismiss();
        }

        fix(activity, 22.54, 113.95, "广东省深圳市南山区科技园", "深圳市");
        settle();
        System.out.println("MainActivity (home tab): " + texts(tab(activity, MainFragment.class)));
    }
}
