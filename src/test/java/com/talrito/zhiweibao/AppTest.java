package com.talrito.zhiweibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.server.StubServer;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.fragment.SosFragment;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: one server stand-in per test JVM (the app's Http keeps its base URL for the
 * process), other users' devices as raw requests to it, and per test a clean event bus (activities of earlier tests
 * stay registered to the old one), user cache, build and toast mute; waiting for answers that come back on the main
 * looper; what the app shows and starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = StubServer.start();
    private static long lastTel = 13700000000L;

    @Before
    public void resetAppStatics() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        forgetUserInfo();
        ReflectionHelpers.setStaticField(SosFragment.class, "sosFragment", null);
        AppConfig.isWeChatLogin = false;
        newToast();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drops the app's cached user info, as before its first load. */
    public static void forgetUserInfo() {
        ReflectionHelpers.setStaticField(BaseActivity.class, "userInfo", null);
    }

    /** Pulls a SwipeRefreshLayout down to refresh, then lets the requests finish. */
    public static void pull(View refreshLayout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refreshLayout, "mListener").onRefresh();
        settle();
    }

    /** Lets pending requests finish: waits until the main looper stays quiet for a while. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees in a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own, never attached to a window), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** Forgets the toasts shown and lifts ToastUtils' 3 s mute (a muted text is dropped), as in a new process. */
    public static void newToast() {
        ReflectionHelpers.setStaticField(ToastUtils.class, "timeShow", 0L);
        ShadowToast.reset();
    }

    /** The next activity the app started, past the platform's permission asks; null if none. */
    public static Intent started() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
        return i;
    }

    /** Waits for the next activity the app starts, and checks it is of that class (null: any). */
    public static Intent started(Class<?> type) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = started()) != null);
        if (type != null) assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The activity the app starts next, of that class, run as the system would. */
    public static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        settle();
        return activity;
    }

    /** MainActivity started (not for the first time) for the stored uid, its user info loaded. */
    public static MainActivity main() {
        SPUtil.put("showTips", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.getUserInfo() != null);
        settle();
        return a;
    }

    /** The view of the tab the pager shows for that fragment class. */
    public static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** What the server answers to a request sent as uid's own app would send it (null: no user header). */
    public static JsonObject api(String uid, String path, String... kv) {
        try {
            StringBuilder url = new StringBuilder(server.baseUrl() + path + "?pj=zhiweibao");
            for (int i = 0; i < kv.length; i += 2) {
                url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            if (uid != null) c.setRequestProperty("uid", uid);
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of the server's answer (which must be a success) to an api/rest request of that method. */
    public static JsonElement rest(String uid, String method, String... kv) {
        String[] all = new String[kv.length + 2];
        all[0] = "method";
        all[1] = method;
        System.arraycopy(kv, 0, all, 2, kv.length);
        JsonObject r = api(uid, "api/rest", all);
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r.get("data");
    }

    /** The server's user info of uid. */
    public static JsonObject user(String uid) {
        return rest(uid, "user.get_user_info").getAsJsonObject();
    }

    /** A phone number no test of this JVM has used. */
    public static String newTel() {
        return String.valueOf(++lastTel);
    }

    /** A number as the app and the server show it: 137****0001. */
    public static String masked(String tel) {
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }

    /** A new user as another device's first start makes one; with a number, bound to it by an SMS code login. */
    public static String newUser(String tel) {
        String uid = api(null, "api/init").getAsJsonObject("data").get("uid").getAsString();
        if (tel != null) {
            rest(uid, "login.get_tel_code", "tel", tel);
            rest(uid, "login.tel_login", "tel", tel, "code", codeFor(tel));
        }
        return uid;
    }

    /** The code of the latest SMS the server sent to tel (null if none). */
    public static String codeFor(String tel) {
        String code = null;
        for (StubServer.Sms sms : server.outbox()) {
            if (sms.tel.equals(tel)) code = sms.text.replaceAll("\\D*(\\d{6}).*", "$1");
        }
        return code;
    }

    /** Stores uid as the app does once it is that user's. */
    public static String signIn(String uid) {
        SPUtil.put(Constant.uid, uid);
        return uid;
    }

    /** A new guest with its uid stored, as StartActivity leaves it. */
    public static String guest() {
        return signIn(newUser(null));
    }

    public static String uid() {
        return SPUtil.getString(Constant.uid, "");
    }

    /** Points reported for uid, oldest first, as the app's location reports send them. */
    public static void report(String uid, double... latLng) {
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < latLng.length; i += 2) {
            data.append(i == 0 ? "" : ",").append("{\"latitude\":").append(latLng[i]).append(",\"longitude\":").append(latLng[i + 1]).append('}');
        }
        rest(uid, "point.submit", "data", data + "]");
    }
}
