/*
 * Shows a recorded track of LatLng points, passed in through the launching intent, on an AMap map.
 * initData reads the extras and registers this activity for the map-loaded callback. onMapLoaded
 * then marks the last point and posts three delayed handler messages that pan, zoom, and finally
 * draw and fit the whole trace. The check button replays the track with a marker gliding along the
 * points. The isRun flag blocks a new replay until the current one reports it has finished. The
 * map view is driven by the activity lifecycle callbacks, and onDestroy drops pending handler
 * messages before tearing the map down.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.trace.TraceOverlay;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationsActivity extends BaseActivity implements AMap.OnMapLoadedListener {
    private MapView mapView;
    private AMap aMap;
    private ImageView check;
    private TraceOverlay traceOverlay;
    private List<LatLng> list;
    private MovingPointOverlay movingPointOverlay;
    /**
     * True from the start of a replay until the move listener reports zero remaining distance;
     * while it is true, clicks on check do nothing.
     */
    private boolean isRun = false;
    /**
     * Chooses the title text and the marker icon; it is true when the intent carries no such
     * extra.
     */
    private boolean isMySelf = true;
    private TextView title_text, start_time_text, stop_time;
    private String start_time,end_time;
    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT,true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.black);
        return R.layout.activity_locations;
    }

    @Override
    protected void initView() {
        mapView = findViewById(R.id.map_view);
        check = findViewById(R.id.check);
        title_text = findViewById(R.id.title_text);
        start_time_text = findViewById(R.id.start_time_text);
        stop_time = findViewById(R.id.stop_time);
        // The MapView needs onCreate forwarded before its map is fetched in initData;
        // savedInstanceState is inherited from the base activity.
        mapView.onCreate(savedInstanceState);

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        isMySelf = getIntent().getBooleanExtra("isMySelf", true);
        // Unchecked cast; list stays null if the extra is missing, so every later use guards for
        // null or empty.
        list = (List<LatLng>) getIntent().getSerializableExtra("list");
        start_time = getIntent().getStringExtra("start_time");
        end_time = getIntent().getStringExtra("end_time");
        if (isMySelf) title_text.setText("我的足迹");
        else title_text.setText("Ta的足迹");
        // The map is fetched only once, so later calls reuse the same AMap instance.
        if (aMap == null) aMap = mapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.setOnMapLoadedListener(this);//设置地图加载完成以后监听对象，当地图加载完成以后调用本类的onMapLoaded方法
        traceOverlay = new TraceOverlay(aMap);
        start_time_text.setText("开始时间:  " + start_time);
        stop_time.setText("结束时间:  " + end_time);
        // Both branches show the same toast, and nothing returns early, so the labels and
        // listeners are still set up for an empty track.
        if (list != null && list.size() == 0) {
            ToastUtils.makeToast(this, "暂无足迹记录哦~");
        }else if (list == null){
            ToastUtils.makeToast(this, "暂无足迹记录哦~");
        }
    }

    /**
     * Builds a new formatter on each call and formats the epoch-millisecond time in the device's
     * default time zone.
     */
    public String getDateToString(long time,String format) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(d);
    }

    @Override
    protected void setListener() {
        check.setOnClickListener(v -> {
            if (isRun) {
            } else {
                if (list != null && list.size() != 0) {
                    // A replay takes the place of the one before: its marker and worker go.
                    if (movingPointOverlay != null) movingPointOverlay.destroy();
                    MarkerOptions options = new MarkerOptions();
                    // The replay marker starts at the first recorded point, while onMapLoaded
                    // places the static marker at the last one.
                    options.position(list.get(0));
                    options.anchor(0.5f, 0.5f);
                    Bitmap markbitmap = BitmapFactory.decodeResource(getResources(), isMySelf ? R.mipmap.location_icon1 : R.mipmap.location_icon2);
                    options.icon(BitmapDescriptorFactory.fromBitmap(markbitmap));
                    options.setFlat(true);
                    options.visible(true);
                    Marker startMarker = aMap.addMarker(options);
                    movingPointOverlay = new MovingPointOverlay(aMap, startMarker);
                    // The listener receives the distance still to travel; when it reaches 0 the
                    // replay is over and check accepts clicks again.
                    movingPointOverlay.setMoveListener(((distance) -> {
                        if (distance == 0) {
                            isRun = false;
                        }
                    }));
                    // The whole path is traversed in 2 seconds, whatever the number of points.
                    movingPointOverlay.setTotalDuration(2);
                    movingPointOverlay.setPoints(list);
                    movingPointOverlay.setVisible(true);
                    movingPointOverlay.startSmoothMove();
                    // Set after starting the move so that clicks during the replay fall into the
                    // empty branch above.
                    isRun = true;
                } else {
                    ToastUtils.makeToast(this, "当前没有轨迹记录哦~");
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a delayed camera or trace step cannot
        // touch the map after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mapView != null) mapView.onDestroy();
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
    }

    //开启生命周期需要插入的代码（以下）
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

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Pans to the last point without changing the zoom.
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(list.get(list.size()-1)));
                    break;
                case 1:
                    // Zooms to three levels below the map's maximum, e.g. 17 when the maximum is
                    // 20.
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 3));
                    break;
                case 2:
                    // Drawing the trace and fitting the camera to all points comes last, so this
                    // view overrides the earlier pan and zoom.
                    traceOverlay.add(list);
                    traceOverlay.zoopToSpan();
                    break;

            }
        }
    };

    @Override
    public void onMapLoaded() {
        if (list != null && list.size() >= 1){
            MarkerOptions options = new MarkerOptions();
            // The static marker and circle sit on the final point of the track.
            options.position(list.get(list.size()-1));
            options.anchor(0.5f, 0.5f);
            Bitmap markbitmap = BitmapFactory.decodeResource(getResources(), isMySelf ? R.mipmap.location_icon1 : R.mipmap.location_icon2);
            options.icon(BitmapDescriptorFactory.fromBitmap(markbitmap));
            options.setFlat(true);
            options.visible(true);
            aMap.addMarker(options);

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(list.get(list.size()-1));
            //填充颜色的第一个参数20代表透明值
            circleOptions.fillColor(Color.argb(20, 177, 137, 1));
            // A 50-metre radius with zero stroke width draws a faint filled disc with no outline.
            circleOptions.radius(50).strokeWidth(0);
            circleOptions.visible(true);
            aMap.addCircle(circleOptions);
            // The delays of 1000, 2000 and 2500 ms spread the camera steps out so that each
            // animation starts after the previous one.
            mHandler.sendEmptyMessageDelayed(0,1000);
            mHandler.sendEmptyMessageDelayed(1,2000);
            mHandler.sendEmptyMessageDelayed(2,2500);
        }
    }

}
