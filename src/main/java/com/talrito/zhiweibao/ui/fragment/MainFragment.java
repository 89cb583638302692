/*
 * Shows the home screen: the user's own card with avatar, address and update time, a list of
 * friends loaded from the server, and a message indicator. getFriendList and update run from
 * initData, from onStart and from pull-to-refresh, and each writes its result straight into the
 * views. Address events arrive through EventBus and fill the user's card. Each event is also
 * passed back to the activity, and it can start one city-based server query that shows or hides
 * the tips text. Taps on a friend row are gated on VIP status. A non-VIP gets a dialog that leads
 * to one of several purchase screens, chosen by the server.
 */
package com.talrito.zhiweibao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.LocationList;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.eventBus.updateMyAddress;
import com.talrito.zhiweibao.ui.activity.CheckFriendActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivity;
import com.talrito.zhiweibao.ui.activity.LocationsActivityNew;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.SOSActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.activity.VipGetActivity3List;
import com.talrito.zhiweibao.ui.activity.VipGetActivity4;
import com.talrito.zhiweibao.ui.dialog.EditNameDialog;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.UserPermissionDialog;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {
    private RecyclerView list;
    private ImageView sos;
    private ImageView user_icon;
    private TextView user_nick;
    private TextView user_address;
    private TextView times, tips_text;
    private View message;
    private RelativeLayout my_self;
    private SwipeRefreshLayout refresh_layout;
    private Adapter adapter;
    @SuppressLint("StaticFieldLeak")
    private static MainFragment mainFragment;
    /**
     * Set by getInstance and shared by every instance because it is static. initData, the
     * listeners, updateAddress and setUserVisibleHint all dereference it, so getInstance has to
     * run before the fragment's lifecycle reaches them.
     */
    @SuppressLint("StaticFieldLeak")
    static MainActivity mActivity;
    /**
     * Limits the city tips query in updateAddress to the first event that carries a non-empty
     * city. Pull-to-refresh clears it so that the next such event queries again.
     */
    private boolean isTipsShowEnd = false;

    /**
     * The activity is stored before the fragment is built. A later call replaces it for all
     * existing instances as well.
     */
    public static MainFragment getInstance(MainActivity mActivity) {
        MainFragment.mActivity = mActivity;
        return new MainFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.main_fragment;
    }

    @Override
    protected void initView() {
        list = id(R.id.list);
        refresh_layout = id(R.id.refresh_layout);
        tips_text = id(R.id.tips_text);
        message = id(R.id.message);
        my_self = id(R.id.my_self);
        sos = id(R.id.sos);
        times = id(R.id.times);
        user_icon = findViewById(R.id.user_icon);
        user_nick = findViewById(R.id.user_nick);
        user_address = findViewById(R.id.user_address);
    }

    @Override
    protected void initData() {
        LinearLayoutManager mgr = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        // The adapter starts with no rows; getFriendList fills it when the server answers.
        adapter = new Adapter(R.layout.mark_list_item_layout, null);
        list.setLayoutManager(mgr);
        list.setAdapter(adapter);
        list.setFocusable(false);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself on each update.
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        getFriendList();
        update();
    }

    @Override
    protected void setListener() {
        // The spinner is stopped at once instead of after the requests finish; their callbacks
        // update the views later. Clearing isTipsShowEnd lets the next address event run the city
        // tips query again.
        refresh_layout.setOnRefreshListener(() -> {
            refresh_layout.setRefreshing(false);
            getFriendList();
            update();
            isTipsShowEnd = false;
        });
        findViewById(R.id.sos).setOnClickListener(v->{
            startActivity(new Intent(mActivity, SOSActivity.class).putExtra("address", thisAddress));
        });
        findViewById(R.id.ding).setOnClickListener(v -> startActivity(new Intent(mActivity, CheckFriendActivity.class)));
        // Opens the user's own history with the time range the server returned. A tap before the
        // user info has loaded loads it first and then runs again.
        findViewById(R.id.check_btn).setOnClickListener(v -> {
            if (mActivity.getUserInfo() == null) {
                mActivity.updateUserInfo(info -> v.performClick());
                return;
            }
            Http.getInstance().getLocations(mActivity.getUserInfo().getId(), new HttpResultContent<LocationList>() {
                @Override
                public void success(LocationList locationList) {
                    startActivity(new Intent(mActivity, LocationsActivity.class)
                            .putParcelableArrayListExtra("list", locationList.getList())
                            .putExtra("isMySelf", true)
                            .putExtra("start_time", locationList.getStart_time())
                            .putExtra("end_time", locationList.getEnd_time())
                    );
                }
            });
        });
        // Uses the same load-then-retry pattern as check_btn, but opens the newer history screen
        // keyed only by the user's id.
        findViewById(R.id.my_self).setOnClickListener(v -> {
            if (mActivity.getUserInfo() == null) {
                mActivity.updateUserInfo(info -> v.performClick());
                return;
            }
            startActivity(new Intent(mActivity, LocationsActivityNew.class)
                .putExtra("isMySelf", true)
                .putExtra("id", mActivity.getUserInfo().getId())
            );
        });
        // Only child views registered with addOnClickListener in Adapter.convert reach this
        // listener. edit_nick and edit_name both open the rename dialog for the row's friend_uid,
        // and closing that dialog reloads the list.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<FriendList> list = adapter.getData();
            switch (view.getId()) {
                case R.id.edit_nick:
                case R.id.edit_name:
                    new EditNameDialog(mActivity, list.get(position).getFriend_uid(), o -> getFriendList()).show();
                    break;
                case R.id.layout:
                    // User info is not loaded yet, so it is fetched first and the VIP check runs
                    // on the result. A VIP's tap then runs again, through the friend_state checks
                    // below.
                    if (mActivity.getUserInfo() == null){
                        mActivity.updateUserInfo(new HttpResultContent<UserInfo>() {
                            @Override
                            public void success(UserInfo userInfo) {
                                mActivity.updateUserInfo(userInfo);
                                // is_vip is compared as a string. "0" shows the VIP dialog. Any
                                // other value re-fires the click, and because user info is now
                                // loaded, the second pass goes straight to the friend_state
                                // checks.
                                if (mActivity.getUserInfo().getIs_vip().equals("0")) {
                                    new GetVipDialog(mActivity, o -> {
                                        Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                            @Override
                                            public void success(NewPayListModel newPayListModel) {
                                                // temp_type picks the purchase screen: "2" opens the
                                                // list variant, "3" VipGetActivity4, "4"
                                                // VipGetActivity, and "1" or any other value
                                                // VipGetActivity2. For example, "9" lands on
                                                // VipGetActivity2.
                                                if (newPayListModel.getTemp_type().equals("1")) {
                                                    startActivity(new Intent(mActivity, VipGetActivity2.class));
                                                }else if (newPayListModel.getTemp_type().equals("2")) {
                                                    startActivity(new Intent(mActivity, VipGetActivity3List.class));
                                                }else if (newPayListModel.getTemp_type().equals("3")) {
                                                    startActivity(new Intent(mActivity, VipGetActivity4.class));
                                                }else if (newPayListModel.getTemp_type().equals("4")) {
                                                    startActivity(new Intent(mActivity, VipGetActivity.class));
                                                }else {
                                                    startActivity(new Intent(mActivity, VipGetActivity2.class));
                                                }
                                            }
                                        });
                                    }).show();
                                    return;
                                }
                                view.performClick();
                            }
                        });
                        return;
                    }
                    if (mActivity.getUserInfo().getIs_vip().equals("0")) {
                        new GetVipDialog(mActivity, o -> {
                            Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                @Override
                                public void success(NewPayListModel newPayListModel) {
                                    // Same temp_type routing as in the loading branch above, used
                                    // here when user info was already present.
                                    if (newPayListModel.getTemp_type().equals("1")) {
                                        startActivity(new Intent(mActivity, VipGetActivity2.class));
                                    }else if (newPayListModel.getTemp_type().equals("2")) {
                                        startActivity(new Intent(mActivity, VipGetActivity3List.class));
                                    }else if (newPayListModel.getTemp_type().equals("3")) {
                                        startActivity(new Intent(mActivity, VipGetActivity4.class));
                                    }else if (newPayListModel.getTemp_type().equals("4")) {
                                        startActivity(new Intent(mActivity, VipGetActivity.class));
                                    }else {
                                        startActivity(new Intent(mActivity, VipGetActivity2.class));
                                    }
                                }
                            });
                        }).show();
                        return;
                    }
                    // Only VIPs reach this point. State "3" opens the friend's location history
                    // directly, and state "5" only shows a toast. Any other state opens the
                    // permission dialog with the row's record id (not friend_uid), and closing
                    // that dialog reloads the list.
                    if (list.get(position).getFriend_state().equals("3")) {
                        startLocation(list.get(position).getFriend_uid());
                        return;
                    }
                    if (list.get(position).getFriend_state().equals("5")) {
                        ToastUtils.makeToast(mActivity, "对方已向您发出申请~");
                        return;
                    }
                    new UserPermissionDialog(mActivity, list.get(position).getId(), list.get(position).getFriend_state(), new BaseDialog.Call() {
                        @Override
                        public void close(Object o) {
                            getFriendList();
                        }
                    }).show();
                    break;
            }
        });
        findViewById(R.id.add_friend).setOnClickListener( v -> {
            startActivity(new Intent(mActivity, CheckFriendActivity.class));
        });
    }

    final void startLocation(String id){
        // Marks the history screen as another user's and keys it by friend_uid.
        startActivity(new Intent(mActivity, LocationsActivityNew.class).putExtra("isMySelf", false).putExtra("id", id));
    }

    /**
     * @param needTime   需要转化的msc毫秒数，如:1488184812000L。
     * @param dateFormat （可选参数）输出的时间格式，如：yyyy-MM-dd HH:mm。
     * @return 返回对应的时间字符串。
     */
    public static String getDateToString(long needTime, String dateFormat) {
        Date d = new Date(needTime);
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(d);
    }

    final void getFriendList(){
        // Each response replaces the rows outright: with the received list, or with no rows when
        // success arrives without data. over does nothing, so nothing else changes when the
        // request ends.
        Http.getInstance().getFriendList(new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> friendLists) {
                adapter.setNewData(friendLists);
            }

            @Override
            public void success() {
                adapter.setNewData(null);
            }

            @Override
            public void over() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits address events to while the
        // fragment is started. Update and getFriendList also rerun on every start, so coming back
        // from another screen shows fresh data.
        EventBus.getDefault().register(this);
        update();
        getFriendList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each posted updateMyAddress.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAddress(updateMyAddress event) {
        // The null check skips the card update for events that arrive before initView has bound
        // the views.
        if (user_address != null) {
            // An empty address shows a locating placeholder instead of a blank line.
            if (event.getAddress().equals("")) {
                user_address.setText("定位中..");
            } else {
                user_address.setText(event.getAddress());  //设置地址
            }
            // The time shown is when this event was handled, not when the location was taken.
            long currentTime = System.currentTimeMillis();
            //格式化显示时间
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            times.setText(sdf.format(new Date(currentTime)));  //设置更新时间
        }
        // The avatar is reloaded on every address event, but only once user info has loaded; until
        // then the icon keeps its layout default.
        if (mActivity.getUserInfo() != null) {
            Glide.with(Utils.getContext()).load(mActivity.getUserInfo().getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(user_icon);   //设置头像
        }
        mActivity.updateAddress(event); //回传数据给activity，共享数据作用

        // The flag is set before the request is made, so a failed query is not retried until the
        // next pull-to-refresh. Both the bare city name and the form with the city suffix map to
        // the same key; for example, either spelling of Beijing sends "beijing", and any unlisted
        // city sends "other".
        if (!isTipsShowEnd && !event.getCs().equals("")){
            isTipsShowEnd = true;
            String cs = "";
            switch (event.getCs()){
                case "北京":
                case "北京市":
                    cs = "beijing";
                    break;
                case "深圳":
                case "深圳市":
                    cs = "shenzhen";
                    break;
                case "广州":
                case "广州市":
                    cs = "guangzhou";
                    break;
                case "上海":
                case "上海市":
                    cs = "shanghai";
                    break;
                default:
                    cs = "other";
            }
            Http.getInstance().getState(cs, new HttpResultContent<SwModel>() {
                @Override
                public void success(SwModel swModel) {
                    // sw_state "1" shows the tips text, and any other value hides it.
                    if (swModel.getSw_state().equals("1")){
                        tips_text.setVisibility(View.VISIBLE);
                    }else {
                        tips_text.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, the activity's bar is set to index 0.
        if (isVisibleToUser) {
            mActivity.setBarIndex(0);
        }
    }

    /**
     * The adapter is static, so it holds no reference to the fragment. It only binds rows; clicks
     * reach the fragment through the child-click listener set in setListener.
     */
    private static class Adapter extends BaseQuickAdapter<FriendList, BaseViewHolder> {

        Adapter(int layoutResId, @Nullable List<FriendList> data) {
            super(layoutResId, data);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, FriendList item) {
            TextView user_nick = helper.getView(R.id.user_nick);
            TextView user_address = helper.getView(R.id.user_address);
            TextView check_btn = helper.getView(R.id.check_btn);
            TextView times = helper.getView(R.id.times);
            ImageView user_icon = helper.getView(R.id.user_icon);
            ImageView edit_nick = helper.getView(R.id.edit_nick);
            // Registering these ids is what routes their taps to setOnItemChildClickListener. A
            // child view without a registration never reaches it.
            helper.addOnClickListener(R.id.check_btn2);
            helper.addOnClickListener(R.id.edit_nick);
            helper.addOnClickListener(R.id.edit_name);
            helper.addOnClickListener(R.id.layout);
            user_nick.setText(item.getRemark());
            // A friend with an empty address shows a placeholder saying no location is available
            // yet.
            user_address.setText(item.getAddress().equals("") ? "好友暂无位置信息" : item.getAddress());
            times.setText(item.getLast_dw_time());
            Glide.with(Utils.getContext()).load(item.getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(user_icon);
        }
    }

    /**
     * Shows the message indicator when the server returns a non-empty list, and hides it when
     * success arrives without data. An empty list matches neither case, so the indicator keeps
     * whatever visibility it had.
     */
    private void update(){
        Http.getInstance().getMessageList(new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> friendLists) {
                if (friendLists != null && friendLists.size() != 0) {
                    message.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void success() {
                message.setVisibility(View.GONE);
            }

            @Override
            public void over() {

            }
        });
    }
}
