package com.talrito.zhiweibao;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. The server stand-in runs (AppTest), a launcher tap starts
 * StartActivity, the first run's guide is entered, MainActivity runs, a location fix arrives, and what each screen
 * shows is printed.
 */
public class StartExample extends AppTest {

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

        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "广东省深圳市南山区科技园");
        address.setLocality("深圳市");
        shadowOf((Geocoder) ReflectionHelpers.getField(activity, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> texts(activity).toString().contains("科技园"));
        settle();
        System.out.println("MainActivity (home tab): " + texts(activity));
    }
}
