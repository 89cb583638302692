package com.talrito.zhiweibao;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.ui.activity.MainActivity;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the main-screen tests: friends made on other users' devices, and the location fix. */
public abstract class HostTest extends AppTest {

    static String nick(String uid) {
        return user(uid).get("nickname").getAsString();
    }

    /** A new user who logs in with a fresh phone number and whom me invites by SMS: friends, state 1 both ways. */
    static String friendOf(String me) {
        String tel = newTel(), friend = newUser(tel);
        rest(me, "invite.set_invite_sms", "tel", tel);
        return friend;
    }

    /** The owner's friend row about friend (null if none). */
    static JsonObject row(String owner, String friend) {
        JsonElement rows = rest(owner, "user.get_user_friend_list");
        if (rows.isJsonNull()) return null;
        for (JsonElement r : rows.getAsJsonArray()) {
            if (r.getAsJsonObject().get("friend_uid").getAsString().equals(friend)) return r.getAsJsonObject();
        }
        return null;
    }

    /** asker asks to see owner's location (user.send_put_in from asker's device). */
    static String ask(String asker, String owner) {
        String id = row(asker, owner).get("id").getAsString();
        rest(asker, "user.send_put_in", "id", id);
        return id;
    }

    /** asker asks and owner answers (state "1" accept, "2" refuse). */
    static void answer(String asker, String owner, String state) {
        rest(owner, "user.hendle_put_in", "id", ask(asker, owner), "state", state);
    }

    /** The device's next location fix (a minute on: MainActivity asks for one a minute), and its geocoder's place. */
    static void fix(MainActivity a, double lat, double lng, String line, String city) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLocality(city);
        shadowOf((Geocoder) ReflectionHelpers.getField(a, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        BaseFragment.thisAddress = null;
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        waitFor(() -> BaseFragment.thisAddress != null);
    }

    /** The row of the list that shows this remark. */
    static View rowOf(ViewGroup list, String remark) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(remark)) return list.getChildAt(i);
        }
        throw new AssertionError(remark);
    }

    /** The list as the next frame shows it (Robolectric's frames lay the window out without measuring it again). */
    static ViewGroup laidOut(ViewGroup list) {
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        return list;
    }
}
