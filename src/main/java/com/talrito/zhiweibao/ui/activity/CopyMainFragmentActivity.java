/*
 * Shows the user's own location header above a list of friends, each row with a remark name, last
 * address, last fix time and avatar. The friend list and the message indicator load during setup,
 * again on every onStart, and on pull-to-refresh. Address updates arrive through EventBus only
 * between onStart and onStop. Friend-row taps go through one item-child listener: a rename dialog,
 * or a VIP check and then a friend_state check that opens either the friend's location track or a
 * permission dialog. Actions that need the cached user info fetch it first, then replay the tap.
 */
package com.talrito.zhiweibao.ui.activity;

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
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.LocationList;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.eventBus.updateMyAddress;
import com.talrito.zhiweibao.ui.dialog.EditNameDialog;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.UserPermissionDialog;
import com.talrito.zhiweibao.ui.fragment.MainFragment;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CopyMainFragmentActivity extends BaseActivity {

    /**
     * Created in initData, so setListener, which attaches the item-child listener to it, must run
     * after initData. getFriendList swaps its rows wholesale.
     */
    private Adapter adapter;


    private RecyclerView list;
    private SwipeRefreshLayout refresh_layout;

    private boolean isTipsShowEnd = false;
    private TextView tips_text;

    /**
     * Written only by getInstance. As a static field it keeps its activity reference after that
     * activity is gone.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity mActivity;

    @SuppressLint("StaticFieldLeak")
    private static MainFragment mainFragment;
    private View message;
    private RelativeLayout my_self;
    private ImageView sos;

    /**
     * Stores the activity in the static field and returns a fresh MainFragment each call. No
     * instance of this activity is involved.
     */
    public static MainFragment getInstance(MainActivity activity) {
        mActivity = activity;
        return new MainFragment();
    }

    private TextView times, user_address, user_nick;
    private ImageView user_icon;

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        refresh_layout = findViewById(R.id.refresh_layout);
        tips_text = findViewById(R.id.tips_text);
        message = findViewById(R.id.message);
        my_self = findViewById(R.id.my_self);
        sos = findViewById(R.id.sos);

        times = findViewById(R.id.times);
        user_icon = findViewById(R.id.user_icon);
        user_nick = findViewById(R.id.user_nick);
        user_address = findViewById(R.id.user_address);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        // Starts with null data, so the list is empty until the first getFriendList response
        // arrives.
        adapter = new Adapter(R.layout.mark_list_item_layout, null);
        list.setLayoutManager(layoutManager);
  
        list.setAdapter(adapter);
   
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
     
        getFriendList();

        update();
    }

    /**
     * Fetches the location track for the given friend uid and opens LocationsActivity with
     * isMySelf false. The points and the start and end times come from the same response. The over
     * and no-argument success callbacks do nothing, so no screen opens on those paths.
     */
    final void startLocation(String uid) {
        Http.getInstance().getLocations(uid, new HttpResult<LocationList>() {
            @Override
            public void success(LocationList result) {
                startActivity(new Intent(CopyMainFragmentActivity.this, LocationsActivity.class)
                        .putParcelableArrayListExtra("list", result.getList())
                        .putExtra("isMySelf", false)
                        .putExtra("start_time", result.getStart_time())
                        .putExtra("end_time", result.getEnd_time()));
            }

            @Override
            public void over() {

            }

            @Override
            public void success() {

            }
        });
    }

    @Override
    protected void setListener() {
        refresh_layout.setOnRefreshListener(() -> {
            // Hides the spinner at once instead of waiting for the two reloads. Their responses
            // then update the list and the indicator silently.
            refresh_layout.setRefreshing(false);

            getFriendList();
            update();

            isTipsShowEnd = false;
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.sos).setOnClickListener(v -> {
            // Passes the shared static BaseFragment.thisAddress, whatever it holds at tap time,
            // possibly still unset.
            startActivity(new Intent(CopyMainFragmentActivity.this, SOSActivity.class)
                    .putExtra("address", BaseFragment.thisAddress));
        });
        findViewById(R.id.ding).setOnClickListener(v -> {
            startActivity(new Intent(CopyMainFragmentActivity.this, MessageActivity.class));
        });

      
        findViewById(R.id.check_btn).setOnClickListener(v -> {
            // Like the row click, a tap before the user info is cached fetches it first, then
            // runs again.
            if (getUserInfo() == null) {
                updateUserInfo(info -> v.performClick());
                return;
            }
            // Only success is overridden, so any other outcome of the request is left to
            // HttpResultContent's own handling. The own-track intent differs from startLocation
            // only in isMySelf being true.
            Http.getInstance().getLocations(getUserInfo().getId(), new HttpResultContent<LocationList>() {
                @Override
                public void success(LocationList result) {
                    startActivity(new Intent(CopyMainFragmentActivity.this, LocationsActivity.class)
                            .putParcelableArrayListExtra("list", result.getList())
                            .putExtra("isMySelf", true)
                            .putExtra("start_time", result.getStart_time())
                            .putExtra("end_time", result.getEnd_time()));
                }
            });
        });
        // Same flow as check_btn: the own-track screen for the cached user's id, with the same
        // fetch-then-replay when user info is missing.
        findViewById(R.id.my_self).setOnClickListener(v -> {
            if (getUserInfo() == null) {
                updateUserInfo(info -> v.performClick());
                return;
            }
            Http.getInstance().getLocations(getUserInfo().getId(), new HttpResultContent<LocationList>() {
                @Override
                public void success(LocationList result) {
                    startActivity(new Intent(CopyMainFragmentActivity.this, LocationsActivity.class)
                            .putParcelableArrayListExtra("list", result.getList())
                            .putExtra("isMySelf", true)
                            .putExtra("start_time", result.getStart_time())
                            .putExtra("end_time", result.getEnd_time()));
                }
            });
        });
        // position indexes the adapter's current data, so it must be read before any reload
        // replaces the rows.
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            
            // Rows exactly as last passed to setNewData. For example, position 2 is the third
            // friend returned by getFriendList.
            ArrayList<FriendList> friends = (ArrayList<FriendList>) adapter.getData();
            switch (view.getId()) {
                case R.id.edit_name:
                case R.id.edit_nick:
                    // Keyed by friend_uid. The dialog's callback reloads the whole list so the new
                    // name shows in the row.
                    new EditNameDialog(CopyMainFragmentActivity.this, friends.get(position).getFriend_uid(),
                            o -> getFriendList()).show();
                    break;
                case R.id.layout:
              
                    // If user info is not cached, it is fetched and stored, then the VIP check
                    // runs. A VIP's tap then runs again, through the friend_state check in the
                    // cached branch.
                    if (getUserInfo() == null) {
                        updateUserInfo(new HttpResultContent<UserInfo>() {
                            @Override
                            public void success(UserInfo info) {
                                // Caches the fetched info, so the getUserInfo calls below and any
                                // replayed tap read it instead of fetching again.
                                updateUserInfo(info);
                                // A value of "0" counts as non-VIP. Any other value, including an
                                // empty string, is treated as VIP and replays the tap.
                                if (getUserInfo().getIs_vip().equals("0")) {
                                    new GetVipDialog(CopyMainFragmentActivity.this,
                                            o -> Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                                @Override
                                                public void success(NewPayListModel result) {
                                                    // The template type picks the purchase screen: "1"
                                                    // opens VipGetActivity2, "2" VipGetActivity3List,
                                                    // "3" VipGetActivity4, "4" VipGetActivity. Any other
                                                    // value also falls back to VipGetActivity2.
                                                    if (result.getTemp_type().equals("1")) {
                                                        startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity2.class));
                                                    } else if (result.getTemp_type().equals("2")) {
                                                        startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity3List.class));
                                                    } else if (result.getTemp_type().equals("3")) {
                                                        startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity4.class));
                                                    } else if (result.getTemp_type().equals("4")) {
                                                        startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity.class));
                                                    } else {
                                                        startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity2.class));
                                                    }
                                                }
                                            })
                                    ).show();
                                    return;
                                } else {
                                    // Replays the row tap. User info is now cached, so the replay
                                    // takes the else branch and its friend_state check.
                                    view.performClick();
                                }
                            }
                        });
                    } else {
                        // 判断是不是VIP，还有权限
                        if (getUserInfo().getIs_vip().equals("0")) {
                            new GetVipDialog(CopyMainFragmentActivity.this,
                                    o -> Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                        @Override
                                        public void success(NewPayListModel result) {
                                            // Same template-to-screen mapping as in the uncached
                                            // branch.
                                            if (result.getTemp_type().equals("1")) {
                                                startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity2.class));
                                            } else if (result.getTemp_type().equals("2")) {
                                                startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity3List.class));
                                            } else if (result.getTemp_type().equals("3")) {
                                                startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity4.class));
                                            } else if (result.getTemp_type().equals("4")) {
                                                startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity.class));
                                            } else {
                                                startActivity(new Intent(CopyMainFragmentActivity.this, VipGetActivity2.class));
                                            }
                                        }
                                    })
                            ).show();
                            return;
                        } else {
                            // Only friend_state "3" opens the friend's track. State "5" shows a
                            // toast that the friend already sent a request. Every other state
                            // opens the permission dialog.
                            if (!friends.get(position).getFriend_state().equals("3")) {
                                if (friends.get(position).getFriend_state().equals("5")) {
                                    ToastUtils.makeToast(CopyMainFragmentActivity.this, "对方已向您发出申请~");
                                } else {
                                    // Uses the row's record id, not friend_uid, plus its current
                                    // state. Closing the dialog reloads the list so a changed
                                    // state shows.
                                    new UserPermissionDialog(CopyMainFragmentActivity.this,
                                            friends.get(position).getId(),
                                            friends.get(position).getFriend_state(), new BaseDialog.Call() {
                                        @Override
                                        public void close(Object object) {
                                            getFriendList();
                                        }
                                    }).show();
                                }
                                return;
                            } else {
                                // Uses friend_uid, the same key the rename dialog receives.
                                startLocation(friends.get(position).getFriend_uid());
                            }
                        }
                    }

                    break;
            }
        });

        findViewById(R.id.add_friend).setOnClickListener(v -> {
            startActivity(new Intent(CopyMainFragmentActivity.this, CheckFriendActivity.class));
        });


    }


    /**
     * Builds a new SimpleDateFormat each call with the default locale and time zone, so the output
     * depends on the device settings. For example, pattern "HH:mm" yields only hour and minute.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Replaces the adapter's rows with the server's list. The no-argument success callback clears
     * them by passing null, which BaseQuickAdapter treats as an empty list. The over callback does
     * nothing.
     */
    final void getFriendList() {
        Http.getInstance().getFriendList(new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> result) {
                adapter.setNewData(result);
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
        // Paired with the unregister in onStop. greenrobot EventBus rejects registering the same
        // subscriber twice, so each onStart needs a matching onStop.
        EventBus.getDefault().register(this);

        // Reloads each time the screen becomes visible again, for example after returning from a
        // dialog-driven screen or the track view.
        update();
        getFriendList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void updateAddress(updateMyAddress myAddress) {
        // Skips the text updates while the header views are not yet bound.
        if (user_address != null) {
            // An empty address shows the locating placeholder. The timestamp below is still
            // refreshed to the current wall-clock time in yyyy-MM-dd HH:mm:ss form.
            if (myAddress.getAddress().equals("")) {
                user_address.setText("定位中..");
            } else {
                user_address.setText(myAddress.getAddress());
            }
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            times.setText(sdf.format(new Date(date)));
        }

        // The avatar reloads on every address event, but only once user info is cached. Before
        // that, the header icon stays as the layout set it.
        if (getUserInfo() != null) {

            Glide.with(Utils.getContext())
                    .load(getUserInfo().getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(user_icon);
        }


    }

    /**
     * Controls the message indicator. A non-empty list shows it. A null or empty list leaves its
     * visibility unchanged. The no-argument success callback hides it.
     */
    private void update() {
        Http.getInstance().getMessageList(new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> result) {
                if (result != null && result.size() != 0) {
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


    @Override
    protected int getLayout() {
        // The activity reuses the main_fragment layout, so every findViewById in initView and
        // setListener refers to that layout's ids.
        return R.layout.main_fragment;
    }
  


    /**
     * Static, so it holds no reference to the activity. Taps reach the activity only through the
     * item-child listener attached in setListener.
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

            // Registers these child ids with the adapter so taps on them reach the activity's
            // item-child listener. The switch there branches on edit_name, edit_nick and layout.
            helper.addOnClickListener(R.id.check_btn2);
            helper.addOnClickListener(R.id.edit_nick);
            helper.addOnClickListener(R.id.edit_name);
            helper.addOnClickListener(R.id.layout);

            // The row shows the friend's remark, the name set through the rename dialog.
            user_nick.setText(item.getRemark());

            // An empty address shows the no-location placeholder instead of a blank line.
            user_address.setText(item.getAddress().equals("") ? "好友暂无位置信息" : item.getAddress());

            // Shows the last fix time string exactly as the server sent it, with no formatting
            // applied.
            times.setText(item.getLast_dw_time());

            // CircleCrop makes every avatar round. Loading uses the application context, not the
            // row's.
            Glide.with(Utils.getContext()).load(item.getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(user_icon);
        }
    }
}
