/*
 * Shows one user's location track on an AMap map for a five-hour window and replays it with a
 * moving marker. The window defaults to the last five hours, and the time picker moves it while
 * keeping its length. The first map load and the check button both fetch points through
 * Http.getLocationsNew into the shared list. setLocationToMap then places the end and start
 * markers and posts messages 0, 1 and 2 to mHandler, which centre the camera on the track's
 * bounds, pick a zoom from its span and draw the trace line. The fields left, top, right and
 * bottom carry the bounds from message 0 to message 1, and isRun keeps a second replay from
 * starting while one is still moving.
 */
package com.talrito.zhiweibao.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.trace.TraceOverlay;
import com.bigkoo.pickerview.TimePickerView;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.MyUtils.NumberUtils;
import com.talrito.zhiweibao.utils.MyUtils.TimeUtils;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;
import com.talrito.zhiweibao.wxapi.WeChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Implements OnMapLoadedListener so that the first track query waits until the map has loaded; see
 * onMapLoaded.
 */
public class LocationsActivityNew extends BaseActivity implements AMap.OnMapLoadedListener {

    private MapView mapView;

    private TextView title_text;
    private TextView lishi_guiji;

    private ImageView share_btn;

    private RelativeLayout share_layout;


    private TextView start_time_text;
    private TextView stop_time;
    private ImageView check;


    AMap aMap;
    TraceOverlay traceOverlay;

    private TimePickerView timePickerView;



    private TimePickerView.Builder timePickerView_build;


    private RelativeLayout time_layout;

    /**
     * Bounding box of the current track in degrees, written by handler message 0 and read by
     * message 1; top and bottom are latitudes, left and right are longitudes.
     */
    private double top = 0;
    private double left = 0;
    private double bottom = 0;
    private double right = 0;

    /**
     * Moves a marker from the first to the last track point; it is replaced for each new replay
     * and destroyed in onDestroy.
     */
    private MovingPointOverlay movingPointOverlay;

    @Override
    protected int getLayout() {
        // Besides returning the layout id, this adjusts the status bar through setBarColor and
        // StatusBarUtil.
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.black);
        return R.layout.activity_locations_new;
    }

    @Override
    protected void initView() {
        mapView = findViewById(R.id.map_view);
        check = findViewById(R.id.check);
        title_text = findViewById(R.id.title_text);
        start_time_text = findViewById(R.id.start_time_text);
        stop_time = findViewById(R.id.stop_time);
        lishi_guiji = findViewById(R.id.lishi_guiji);
        // MapView needs its own onCreate call with the saved state before the map is used;
        // onResume, onPause, onSaveInstanceState and onDestroy below forward the rest of the
        // lifecycle.
        mapView.onCreate(savedInstanceState);
        share_btn = findViewById(R.id.share_btn);
        time_layout = findViewById(R.id.time_layout);
        share_layout = findViewById(R.id.share_layout);
    }
    /**
     * Track points of the latest query, de-duplicated and in arrival order; the first point
     * carries the moving start marker and the last point the fixed end marker.
     */
    List<LatLng> list;
    /**
     * True while movingPointOverlay is replaying; set in setLocationToMap, and cleared when the
     * move listener reports distance 0 or when a query returns no data.
     */
    boolean isRun = false;
    /**
     * Chooses the title, the marker icon and whether the share bar slides in.
     */
    private boolean isMySelf = true;
    private String id = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // When the extra is missing, the track counts as the user's own; id is passed unchanged to
        // every query.
        isMySelf = this.getIntent().getBooleanExtra("isMySelf", true);
        id = this.getIntent().getStringExtra("id");

        if (isMySelf) {
            title_text.setText("我的足迹");
        } else {
            title_text.setText("Ta的足迹");
        }
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Message 10 slides the share bar in 1.5 s after setup.
        mHandler.sendEmptyMessageDelayed(10, 1500);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        // The first query runs in onMapLoaded, not here, so the trace is drawn onto a loaded map.
        aMap.setOnMapLoadedListener(this);

        traceOverlay = new TraceOverlay(aMap);

        end_time_long = System.currentTimeMillis();
        // The default window is the five hours ending now: 5 * 60 * 60 * 1000 = 18,000,000 ms
        // before end_time_long.
        start_time_long = end_time_long - (5 * 60 * 60 * 1000);

        // Queries send these formatted strings, not the longs; the longs only seed the picker.
        start_time = TimeUtils.getInstance().getTimeStr(start_time_long, TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);
        end_time = TimeUtils.getInstance().getTimeStr(end_time_long, TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);

        start_time_text.setText("开始时间:  " + start_time);
        stop_time.setText("结束时间:  " + end_time);

        // Seeds the picker with the end time's fields as returned by TimeUtils.getTimes, read in
        // the order year, month, day, hour, minute.
        int[] times = TimeUtils.getInstance().getTimes(new Date(end_time_long));
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(times[0], times[1], times[2], times[3], times[4]);
        // Whichever end the user picks, the other end moves to keep the window exactly five hours:
        // a start of 08:00 gives an end of 13:00, and an end of 08:00 gives a start of 03:00. Only
        // the labels change here; the map waits for the check button.
        timePickerView_build = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (is_start) {
                    start_time_long = date.getTime();
                    end_time_long = date.getTime() + (5 * 60 * 60 * 1000);
                    start_time = TimeUtils.getInstance().getTimeStr(date.getTime(), TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);
                    end_time = TimeUtils.getInstance().getTimeStr(date.getTime() + (5 * 60 * 60 * 1000), TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);
                } else {
                    start_time_long = date.getTime() - (5 * 60 * 60 * 1000);
                    end_time_long = date.getTime();
                    start_time = TimeUtils.getInstance().getTimeStr(date.getTime() - (5 * 60 * 60 * 1000), TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);
                    end_time = TimeUtils.getInstance().getTimeStr(date.getTime(), TimeUtils.TimeStyle.yyyy_MM_dd_HH_mm_ss);
                }

                start_time_text.setText("开始时间:  " + start_time);
                stop_time.setText("结束时间:  " + end_time);
            }
        })
                .isDialog(true)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setDate(selectedDate)
                .setContentSize(15);

        // The builder is kept so that each label click can build a new picker with a fresh initial
        // date; setType hides the seconds column.
        timePickerView = timePickerView_build.build();

    }

    private long start_time_long;
    private long end_time_long;
    private String start_time;
    private String end_time;

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern, creating a new formatter
     * on each call with the default locale and time zone.
     */
    public String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }


    @Override
    protected void setListener() {
        check.setOnClickListener(v -> {
            // Queries the track for the current window strings; the two success overloads separate
            // a response with points from one without.
            Http.getInstance().getLocationsNew(id, start_time, end_time, new HttpResult<ArrayList<LatLng>>() {

                @Override
                public void success(ArrayList<LatLng> data) {
                    if (aMap != null)
                        aMap.clear();
                    // aMap.clear removed the old line, so a fresh TraceOverlay is bound to the map
                    // for message 2 to draw into.
                    traceOverlay = new TraceOverlay(aMap);
                    // Duplicate points are dropped through a LinkedHashSet, which keeps the order
                    // the points arrived in.
                    LocationsActivityNew.this.list = new ArrayList<>(new LinkedHashSet<>(data));
                    // thisPoint is not reassigned on this path.
                    if (LocationsActivityNew.this.list != null)
                        setLocationToMap();


                }

                @Override
                public void success() {
                    // With no points, the map and list are emptied and isRun is reset. Message 11
                    // then runs setLocationToMap on an empty list, which skips drawing and shows
                    // its own no-track toast.
                    ToastUtils.makeToast(Utils.getContext(), "选择的时段内没有轨迹哦～");
                    if (aMap != null)
                        aMap.clear();
                    if (list != null)
                        list.clear();
                    if (LocationsActivityNew.this.list != null) {
                        isRun = false;
                    }
                    if (LocationsActivityNew.this.list != null) {
                        mHandler.sendEmptyMessageDelayed(11, 0);
                    }

                }

                @Override
                public void over() {

                }
            });

        });
        findViewById(R.id.back).setOnClickListener(v -> finish());

        share_layout.setOnClickListener(v -> {
            WeChat.getInstance().sendToShare("");
        });

        // is_start tells the shared picker callback which end of the window the chosen time
        // replaces.
        start_time_text.setOnClickListener(v -> {
            is_start = true;
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(new Date(start_time_long));
            // Setting each field to its own value leaves the calendar at start_time_long; a new
            // picker is then built from the kept builder with this date.
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), selectedDate.get(Calendar.SECOND));

            timePickerView = timePickerView_build.setDate(selectedDate).build();

            timePickerView.show();
        });
        lishi_guiji.setText(Html.fromHtml("<u>查看历史轨迹</u>"));
        // The history link opens the same start-time picker as the start label.
        lishi_guiji.setOnClickListener(v -> {
            is_start = true;
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(new Date(start_time_long));
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), selectedDate.get(Calendar.SECOND));
            timePickerView = timePickerView_build.setDate(selectedDate).build();
            timePickerView.show();
        });

        stop_time.setOnClickListener(v -> {
            // Picking here fixes the end, and the callback moves the start five hours earlier.
            is_start = false;
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(new Date(end_time_long));
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), selectedDate.get(Calendar.SECOND));
            timePickerView = timePickerView_build.setDate(selectedDate).build();
            timePickerView.show();
        });

        findViewById(R.id.back_point).setOnClickListener(v -> {
            // thisPoint is set only in onMapLoaded, so this button does nothing until the first
            // track has arrived.
            if (thisPoint != null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(thisPoint));
            }
        });


    }

    private boolean is_start = false;
    private LatLng thisPoint;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued and delayed messages keeps handleMessage from touching the map after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (movingPointOverlay != null) {
            // Stops the replay overlay of the last query.
            movingPointOverlay.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {

        // The first query, for the default five-hour window, runs once the map reports that it has
        // loaded.
        Http.getInstance().getLocationsNew(id, start_time, end_time, new HttpResult<ArrayList<LatLng>>() {

            @Override
            public void success(ArrayList<LatLng> data) {
                aMap.clear();
                traceOverlay = new TraceOverlay(aMap);
                LocationsActivityNew.this.list = new ArrayList<>(new LinkedHashSet<>(data));
                // thisPoint, the recentring target of back_point, is set to the first point; this
                // line expects data to hold at least one point.
                thisPoint = new LatLng(LocationsActivityNew.this.list.get(0).latitude, LocationsActivityNew.this.list.get(0).longitude);
                // A delay of 0 still posts, so drawing runs from the handler after this callback
                // returns.
                mHandler.sendEmptyMessageDelayed(11, 0);
            }

            @Override
            public void success() {
                ToastUtils.makeToast(Utils.getContext(), "选择的时段内没有轨迹哦～");
                if (aMap != null)
                    aMap.clear();
                if (list != null)
                    list.clear();
                // Resetting isRun lets setLocationToMap reach its no-track branch and lets a later
                // query start a new replay.
                isRun = false;
                mHandler.sendEmptyMessageDelayed(11, 0);

            }

            @Override
            public void over() {

            }
        });

    }

    /**
     * Set by message 1 from the track span, from 1 for the smallest spans up to 11 for the
     * largest.
     */
    private int speed = 10;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        List<LatLng> rect = new ArrayList<>();

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 0 uses the centre values.
            double centerLng = 0, centerLat = 0;
            switch (msg.what) {
                // setLocationToMap posts messages 0, 1 and 2 in that order with no delay, so the
                // queue handles them in that order and message 1 reads the bounds written here.
                case 0:
                    // center the camera on the bounding box of the track
                    if (list.size() > 0) {
                        double minLng;
                        double maxLng;
                        double minLat;
                        double maxLat;

                        // The bounds start at the first point, then widen. For longitudes 116.30,
                        // 116.28 and 116.35, left ends at 116.28 and right at 116.35.
                        left = list.get(0).longitude;
                        top = list.get(0).latitude;
                        right = left;
                        bottom = top;

                        minLng = left;
                        maxLng = left;
                        minLat = top;
                        maxLat = top;

                        for (int i = 0; i < list.size(); i++) {

                            // minLng always equals left here, because both start at the first
                            // point and change together, so each pair of tests reduces to a plain
                            // min or max; the same holds for the other three sides.
                            if (list.get(i).longitude < left && list.get(i).longitude < minLng) {
                                minLng = list.get(i).longitude;
                                left = minLng;
                            }
                            if (list.get(i).longitude > left && list.get(i).longitude > maxLng) {
                                maxLng = list.get(i).longitude;
                                right = maxLng;
                            }
                            if (list.get(i).latitude > top && list.get(i).latitude > maxLat) {
                                maxLat = list.get(i).latitude;
                                top = maxLat;
                            }

                            if (list.get(i).latitude < top && list.get(i).latitude < minLat) {
                                minLat = list.get(i).latitude;
                                bottom = minLat;
                            }
                        }
                        // The camera target is built from the bounds through
                        // NumberUtils.centerNumber; only the centre moves here, and message 1 sets
                        // the zoom.
                        centerLng = NumberUtils.getInstance().centerNumber(left, right);
                        centerLat = NumberUtils.getInstance().centerNumber(top, bottom);


                        LogUtils.e("坐标为： " + " left:" + left + "  top:" + top + "  right:" + right + "  bottom:" + bottom);
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(centerLat, centerLng)));
                    }

                    break;
                case 1:
                    // pick zoom level and playback speed from the larger span of the track
                    double length;
                    // length is the wider of the two spans in degrees, so a tall, narrow track is
                    // judged by its height.
                    if ((right - left) > (top - bottom)) {
                        length = right - left;
                    } else {
                        length = top - bottom;
                    }

                    LogUtils.e(NumberUtils.getInstance().doubleFormat(length * 1, "#0.00000") + "length: ");
                    // Zoom starts half a level under the map's maximum and drops further for wider
                    // tracks. A span of 0.003 degrees scales to 30, which falls in the under-40
                    // band: zoom drops by 3 and speed becomes 2. With a maximum of 20, the result
                    // is 16.5.
                    float zoom = aMap.getMaxZoomLevel() - 0.5f;

                    if (length * 10000 < 20) {
                        zoom -= 1.8f;
                        speed = 1;
                    } else if (length * 10000 < 40) {
                        zoom -= 3f;
                        speed = 2;
                    } else if (length * 10000 < 60) {
                        zoom -= 3f;
                        speed = 3;
                    } else if (length * 10000 < 150) {
                        zoom -= 4.5f;
                        speed = 4;
                    } else if (length * 10000 < 200) {
                        zoom -= 5.5f;
                        speed = 5;
                    } else if (length * 10000 < 400) {
                        zoom -= 5.75f;
                        speed = 6;
                    } else if (length * 10000 < 500) {
                        zoom -= 6f;
                        speed = 6;
                    } else if (length * 10000 < 600) {
                        zoom -= 7f;
                        speed = 7;
                    } else if (length * 10000 < 700.0000000000001) {
                        zoom -= 7.25f;
                        speed = 8;
                    } else if (length * 10000 < 800) {
                        zoom -= 7.50f;
                        speed = 8;
                    } else if (length * 10000 < 900) {
                        zoom -= 7.75f;
                        speed = 8;
                    } else if (length * 10000 < 1000) {
                        zoom -= 7.75f;
                        speed = 9;
                    } else if (length * 10000 < 2000) {
                        zoom -= 8.5f;
                        speed = 10;
                    } else if (length * 10000 < 3000) {
                        zoom -= 9.5f;
                        speed = 10;
                    } else if (length * 10000 < 12000) {
                        zoom -= 12f;
                        speed = 11;
                    } else {
                        // Spans of 1.2 degrees or more (12000 after scaling) take the largest
                        // step, 15 levels.
                        zoom -= 15f;
                        speed = 11;
                    }

                    // Message 2 runs next, and its zoopToSpan may move the camera again to fit the
                    // trace.
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                    break;
                case 2:
                    // draw the trace line
                    traceOverlay.add(list);

                    // traceOverlay.add hands the whole list to the overlay as the line, and
                    // zoopToSpan then fits the camera to it.
                    traceOverlay.zoopToSpan();

                    break;
                case 10:
                    // slide the share bar into view
                    if (isMySelf) {

                        // The bottom margin runs from minus 50 dp to 0 over 800 ms, so the share
                        // bar rises into place; other users' tracks never show it.
                        ValueAnimator animator = ValueAnimator.ofInt(-Utils.dp2px(50), 0);
                        animator.setDuration(800);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int curValue = (int) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) share_layout.getLayoutParams();
                                layoutParams.bottomMargin = curValue;

                                share_layout.setLayoutParams(layoutParams);
                            }
                        });
                        animator.start();
                    }

                    break;
                case 11:
                    // Both query callbacks post this to draw the current list.
                    setLocationToMap();
                    break;
            }
        }
    };

    /**
     * Only the first drawn track gets the halo circle; after that the flag stays false for the
     * life of the activity.
     */
    private boolean needsHalo = true;

    final void setLocationToMap() {
        // The end marker goes on the last point of the list, anchored at its centre, with the icon
        // chosen by isMySelf.
        if (list != null && list.size() >= 1) {
            MarkerOptions options = new MarkerOptions();
            options.position(list.get(list.size() - 1));
            options.anchor(0.5f, 0.5f);

            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isMySelf ? R.mipmap.location_icon1 : R.mipmap.location_icon2)));
            options.setFlat(true);
            options.visible(true);

            aMap.addMarker(options);


            if (needsHalo) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(list.get(list.size() - 1));
                // An alpha of 20 out of 255 keeps the filled circle faint, and a stroke width of 0
                // drops the outline.
                circleOptions.fillColor(Color.argb(20, 177, 137, 1));
                circleOptions.radius(50);
                circleOptions.strokeWidth(0);//设置描边的宽度
                circleOptions.visible(true);//设置是否可见

                aMap.addCircle(circleOptions);
                needsHalo = false;
            }


            // Bounds, zoom and trace line are queued only when the list has points.
            mHandler.sendEmptyMessageDelayed(0, 0);
            mHandler.sendEmptyMessageDelayed(1, 0);
            mHandler.sendEmptyMessageDelayed(2, 0);
        }


        // A replay that is already moving is left alone: the new query still gets its end marker
        // and line, but no new moving marker.
        if (!isRun) {
            if (list != null && list.size() != 0) {

                MarkerOptions options = new MarkerOptions();

                options.position(list.get(0));
                options.anchor(0.5f, 0.5f);

                options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isMySelf ? R.mipmap.location_icon1 : R.mipmap.location_icon2)));
                options.setFlat(true);
                options.visible(true);

                Marker marker = aMap.addMarker(options);


                // The previous query's overlay is done with: its worker goes.
                if (movingPointOverlay != null) movingPointOverlay.destroy();
                // The overlay moves the start marker along every point in list over a total
                // duration of 4; when the listener reports distance 0, the replay has ended and
                // isRun clears.
                movingPointOverlay = new MovingPointOverlay(aMap, marker);
                movingPointOverlay.setMoveListener(distance -> {
                    if (distance == 0) {
                        isRun = false;
                    }
                });
                movingPointOverlay.setPoints(list);
                movingPointOverlay.setTotalDuration(4);
                movingPointOverlay.setVisible(true);
                movingPointOverlay.startSmoothMove();
                movingPointOverlay.startSmoothMove();
                isRun = true;
            } else {
                // Reached with an empty or null list while no replay is running.
                ToastUtils.makeToast(this, "当前没有轨迹记录哦~");
            }
        }
    }


}
