package com.talrito.zhiweibao;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the main-screen tests: other users' devices (raw requests to the server stand-in with their
 * own uid), the location fix, and each test on an event bus of its own (activities of earlier tests stay registered).
 */
public abstract class HostTest extends AppTest {

    @Before
    public void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** What the server answers to a request sent as uid's own app would send it (null: no user header). */
    static JsonObject api(String uid, String path, String... kv) {
        try {
            StringBuilder url = new StringBuilder(server.baseUrl() + path + "?pj=zhiweibao");
            for (int i = 0; i < kv.length; i += 2) {
                url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            if (uid != null) c.setRequestProperty("uid", uid);
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), JsonObject.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement rest(String uid, String method, String... kv) {
        String[] all = new String[kv.length + 2];
        all[0] = "method";
        all[1] = method;
        System.arraycopy(kv, 0, all, 2, kv.length);
        JsonObject r = api(uid, "api/rest", all);
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r.get("data");
    }

    static String newUid() {
        return api(null, "api/init").getAsJsonObject("data").get("uid").getAsString();
    }

    static String nick(String uid) {
        return rest(uid, "user.get_user_info").getAsJsonObject().get("nickname").getAsString();
    }

    /** A new user who logs in with a fresh phone number and whom me invites by SMS: friends, state 1 both ways. */
    static String friendOf(String me) {
        String friend = newUid(), tel = String.format("139%08d", new Random().nextInt(100000000));
        rest(null, "login.get_tel_code", "tel", tel);
        String sms = server.outbox().get(server.outbox().size() - 1).text;
        rest(friend, "login.tel_login", "tel", tel, "code", sms.replaceAll("\\D*(\\d{6}).*", "$1"));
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

    static void reportPoint(String uid, double lat, double lng) {
        rest(uid, "point.submit", "data", "[{\"latitude\":" + lat + ",\"longitude\":" + lng + "}]");
    }

    /** A new guest with its uid stored, as StartActivity leaves it. */
    static String guest() {
        String uid = newUid();
        SPUtil.put(Constant.uid, uid);
        return uid;
    }

    /** MainActivity started (not for the first time) for the stored uid, its user info loaded. */
    static MainActivity main() {
        SPUtil.put("showTips", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.getUserInfo() != null);
        settle();
        return a;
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

    /** The list as the next frame shows it (Robolectric's frames lay the window out without measuring it again). */
    static ViewGroup laidOut(ViewGroup list) {
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        return list;
    }

    /** The text of the latest toast (ToastUtils shows it in its own view), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** The next toast, with ToastUtils' 3 s mute lifted for it. */
    static void newToast() {
        ReflectionHelpers.setStaticField(ToastUtils.class, "timeShow", 0L);
        ShadowToast.reset();
    }

    /** The next activity the app starts (waits for it). */
    static Intent started(Class<?> expected) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }
}
