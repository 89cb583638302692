package com.talrito.zhiweibao.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LoginCallMine;
import com.talrito.zhiweibao.model.UpDate;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.eventBus.updateMyAddress;
import com.talrito.zhiweibao.ui.dialog.BindPhoneDialog;
import com.talrito.zhiweibao.ui.dialog.TipsDialog;
import com.talrito.zhiweibao.ui.dialog.UpDateDialog;
import com.talrito.zhiweibao.ui.dialog.WeChatPermissionDialog;
import com.talrito.zhiweibao.ui.fragment.MainFragment;
import com.talrito.zhiweibao.ui.fragment.MainFragmentCopy;
import com.talrito.zhiweibao.ui.fragment.MessageFragment;
import com.talrito.zhiweibao.ui.fragment.MineFragment;
import com.talrito.zhiweibao.ui.fragment.SosFragment;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the five tabs under a bottom bar. It takes location fixes, turns them into addresses for
 * the tabs and reports them to the server, checks for a new version, and stores the device ids.
 */
public class MainActivity extends BaseActivity {

    private ViewPager view_pager;
    private final TextView[] bars = new TextView[5];
    private Fragment[] fragments;
    private LocationManager locationManager;
    private Geocoder geocoder;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        view_pager = findViewById(R.id.view_pager);
        int[] ids = {R.id.bar0, R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4};
        for (int i = 0; i < ids.length; i++) {
            bars[i] = findViewById(ids[i]);
        }
        setBarIndex(0);
    }

    @Override
    protected void initData() {
        // Every getInstance runs here, so the tabs' static activity is this one even when the
        // pager gets back fragments restored by the FragmentManager.
        fragments = new Fragment[]{MainFragment.getInstance(this), MessageFragment.getInstance(this),
                SosFragment.getInstance(this), MainFragmentCopy.getInstance(this), MineFragment.getInstance(this)};
        // Every tab keeps its view, so a tab made visible from afar already has it (MineFragment's
        // visibility hint touches its views).
        view_pager.setOffscreenPageLimit(fragments.length - 1);
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // The first run comes from the guide, where StartActivity posts no UserInfo; the fetch
        // itself fills the cache.
        updateUserInfo(info -> {
        });
        saveDeviceIds();
        check(false);
        if (SPUtil.getBoolean("showTips", true)) {
            new TipsDialog(this, o -> SPUtil.put("showTips", false)).show();
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        geocoder = new Geocoder(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < bars.length; i++) {
            int index = i;
            bars[i].setOnClickListener(v -> view_pager.setCurrentItem(index, false));
        }
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // MainFragmentCopy reports no index of its own.
                setBarIndex(position);
            }
        });
    }

    /**
     * Highlights bar item index; the pager stays where it is.
     */
    public void setBarIndex(int index) {
        for (int i = 0; i < bars.length; i++) {
            bars[i].setTextColor(i == index ? 0xFF4753FF : 0xFF999999);
        }
    }

    /**
     * address1 is the text the SOS screens send.
     */
    public void updateAddress(updateMyAddress event) {
        BaseFragment.thisAddress = event.getAddress1();
    }

    /**
     * A newer version opens UpDateDialog; otherwise, when asked from the Mine row, a toast says so.
     */
    public void check(boolean showToast) {
        Http.getInstance().getNewVersion(new HttpResultContent<UpDate>() {
            @Override
            public void success(UpDate upDate) {
                if ("1".equals(upDate.getIs_new())) {
                    new UpDateDialog(MainActivity.this, upDate.getUrl()).show();
                } else if (showToast) {
                    ToastUtils.makeToast(MainActivity.this, "已是最新版本");
                }
            }
        });
    }

    /**
     * "phone" from the login prompt moves on to phone login. A finished login refreshes the Mine tab.
     */
    public void goLogin() {
        new WeChatPermissionDialog(this, o -> {
            if (o.equals("phone")) {
                new BindPhoneDialog(this, r -> EventBus.getDefault().post(new LoginCallMine())).show();
            } else {
                EventBus.getDefault().post(new LoginCallMine());
            }
        }).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void userInfo(UserInfo userInfo) {
        // Taken once, so a later onStart cannot put this old copy back over a newer one.
        EventBus.getDefault().removeStickyEvent(userInfo);
        updateUserInfo(userInfo);
    }

    private void startLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, 60000, 10, listener);
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission, or the device lacks this provider.
                LogUtils.e("location " + provider + ": " + e.getMessage());
            }
        }
    }

    /**
     * Reports the point (the server adds it to the user's track) and looks up its address off the
     * main thread.
     */
    @SuppressLint("CheckResult")
    private void onLocation(Location location) {
        ArrayList<LatLng> points = new ArrayList<>();
        points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        Http.getInstance().reportLocation(SPUtil.getString(Constant.uid, ""), points, new HttpResultContent<InitApp>() {
            @Override
            public void success(InitApp data) {
            }
        });
        Observable.fromCallable(() -> geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> postAddress(location, list), e -> postAddress(location, new ArrayList<>()));
    }

    private void postAddress(Location location, List<Address> list) {
        Address a = list.isEmpty() ? null : list.get(0);
        String address = a == null || a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
        String cs = a == null || a.getLocality() == null ? "" : a.getLocality();
        // The SOS text carries the coordinates too, so it helps even where no address is known.
        String address1 = address + "(" + location.getLatitude() + "," + location.getLongitude() + ")";
        updateMyAddress event = new updateMyAddress(address, address1, cs);
        updateAddress(event);
        EventBus.getDefault().post(event);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void saveDeviceIds() {
        String imei = "";
        String mac = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            LogUtils.e("imei: " + e.getMessage());
        }
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            LogUtils.e("mac: " + e.getMessage());
        }
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // SPUtil.put throws on null, so what the platform withholds is stored as "".
        SPUtil.put("imei", imei == null ? "" : imei);
        SPUtil.put("mac", mac == null ? "" : mac);
        SPUtil.put("androidid", androidId == null ? "" : androidId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal ends in the SecurityException that startLocation catches.
        startLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
