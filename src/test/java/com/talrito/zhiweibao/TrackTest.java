package com.talrito.zhiweibao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.google.gson.JsonObject;
import com.talrito.zhiweibao.ui.activity.LocationsActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivityNew;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: my track (LocationsActivityNew) and the replay (LocationsActivity). Holds AddFriendTest's
 *  helper too: the request log. */
public class TrackTest extends AppTest {

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /** The requests of this api method that the app sent, as its OkHttp log shows them. */
    static List<String> sent(String method) {
        return ShadowLog.getLogsForTag("OkHttp--").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("--> GET") && m.contains("method=" + method + "&")).collect(Collectors.toList());
    }

    private static LocationsActivityNew openTrack(String me, String uid) {
        signIn(me);
        return Robolectric.buildActivity(LocationsActivityNew.class,
                new Intent().putExtra("isMySelf", me.equals(uid)).putExtra("id", uid)).setup().get();
    }

    /** Plays the time picker: sets the date and time shown, then confirms. */
    private static void pick(TextView opener, int y, int m, int d, int h, int min) {
        opener.performClick();
        Dialog dialog = latestDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        TimePicker clock = find(dialog.getWindow().getDecorView(), TimePicker.class);
        date.updateDate(y, m - 1, d);
        clock.setHour(h);
        clock.setMinute(min);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The window shown: {start, end}. */
    private static String[] window(LocationsActivityNew a) {
        return new String[]{((TextView) a.findViewById(R.id.start_time_text)).getText().toString().substring(7),
                ((TextView) a.findViewById(R.id.stop_time)).getText().toString().substring(7)};
    }

    /** Where the moving point stops once it has crossed the track. */
    private static LatLng movedTo(Object activity) {
        waitFor(() -> ReflectionHelpers.getField(activity, "movingPointOverlay") != null
                && !(boolean) ReflectionHelpers.getField(activity, "isRun"));
        return ((MovingPointOverlay) ReflectionHelpers.getField(activity, "movingPointOverlay")).getPosition();
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        assertEquals(lat, p.latitude, 1e-4);
        assertEquals(lng, p.longitude, 1e-4);
    }

    @Test
    public void myTrackShowsTheLastFiveHoursAndPlaysThem() throws Exception {
        String uid = newUser(null);
        report(uid, 22.50, 113.90, 22.53, 113.94, 22.51, 113.95);
        long before = System.currentTimeMillis() / 1000 * 1000;
        LocationsActivityNew track = openTrack(uid, uid);
        String[] w = window(track);
        assertTrue(texts(track).containsAll(java.util.Arrays.asList("我的足迹", "开始时间:  " + w[0], "结束时间:  " + w[1])));
        long end = TIME.parse(w[1]).getTime();
        assertTrue(end >= before && end <= System.currentTimeMillis());
        assertEquals(5 * 3600 * 1000L, end - TIME.parse(w[0]).getTime());

        track.onMapLoaded(); // the map has loaded: the window is asked for, the track is drawn and played
        waitFor(() -> sent("point.get_trajectory").size() == 1);
        assertTrue(sent("point.get_trajectory").get(0).contains("start_time=" + w[0] + "&end_time=" + w[1] + "&from=" + uid));
        assertAt(22.51, 113.95, movedTo(track)); // ends where the user is now
        track.findViewById(R.id.back_point).performClick(); // recentres (the map here keeps no camera)
        assertNull(toast());

        shadowOf(track.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the share bar slides in
        assertEquals(0, ((RelativeLayout.LayoutParams) track.findViewById(R.id.share_layout).getLayoutParams()).bottomMargin);
        track.findViewById(R.id.share_layout).performClick();
        waitFor(() -> "没安装微信哦".equals(toast()));
    }

    @Test
    public void pickedWindowStaysFiveHoursAndAsksForIt() {
        String uid = newUser(null);
        report(uid, 22.50, 113.90, 22.51, 113.95);
        LocationsActivityNew track = openTrack(uid, uid);
        track.onMapLoaded();
        movedTo(track); // the first playback ends first: its end would clear isRun for a later one

        // a picked start sets the end five hours later; the check button asks for that window, which has no points
        pick(track.findViewById(R.id.lishi_guiji), 2026, 3, 1, 10, 0);
        assertEquals("2026-03-01 10:00:00,2026-03-01 15:00:00", String.join(",", window(track)));
        track.findViewById(R.id.check).performClick();
        waitFor(() -> "选择的时段内没有轨迹哦～".equals(toast()));
        assertTrue(sent("point.get_trajectory").get(1).contains("start_time=2026-03-01 10:00:00&end_time=2026-03-01 15:00:00&"));
        assertTrue(((List<?>) ReflectionHelpers.getField(track, "list")).isEmpty());

        // a picked end sets the start five hours before, across midnight and the month's end
        pick(track.findViewById(R.id.stop_time), 2026, 3, 1, 2, 30);
        assertEquals("2026-02-28 21:30:00,2026-03-01 02:30:00", String.join(",", window(track)));

        // an end an hour from now brings the points back
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        pick(track.findViewById(R.id.stop_time), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        track.findViewById(R.id.check).performClick();
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(track, "list")).size() == 2);
        assertAt(22.51, 113.95, movedTo(track));
    }

    @Test
    public void friendsTrackWithoutPermissionShowsTheRefusal() {
        String me = newUser(null), friend = newUser(null);
        LocationsActivityNew track = openTrack(me, friend);
        assertTrue(texts(track).contains("Ta的足迹"));
        track.onMapLoaded();
        waitFor(() -> "暂无查看权限，请先向好友申请".equals(toast()));
        shadowOf(track.getMainLooper()).idleFor(Duration.ofMillis(2500)); // no share bar for another's track
        assertEquals(-Utils.dp2px(50), ((RelativeLayout.LayoutParams) track.findViewById(R.id.share_layout).getLayoutParams()).bottomMargin);
    }

    @Test
    public void homeCheckButtonReplaysTodaysTrack() {
        String uid = newUser(null);
        report(uid, 30.10, 120.10, 30.12, 120.15);
        signIn(uid);
        MainActivity main = main();
        // Taps before the user info is loaded load it first.
        forgetUserInfo();
        main.findViewById(R.id.my_self).performClick();
        assertEquals(uid, started(LocationsActivityNew.class).getStringExtra("id"));
        forgetUserInfo();
        main.findViewById(R.id.check_btn).performClick();
        Intent intent = started(LocationsActivity.class);
        JsonObject day = rest(uid, "point.get", "from", uid).getAsJsonObject();
        assertEquals(2, intent.getParcelableArrayListExtra("list").size());

        LocationsActivity replay = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
        assertTrue(texts(replay).containsAll(java.util.Arrays.asList("我的足迹",
                "开始时间:  " + day.get("start_time").getAsString(), "结束时间:  " + day.get("end_time").getAsString())));
        replay.onMapLoaded();
        replay.findViewById(R.id.check).performClick();
        assertAt(30.12, 120.15, movedTo(replay));
        assertNull(toast());
    }
}
