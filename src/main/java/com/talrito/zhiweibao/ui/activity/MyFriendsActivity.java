/*
 * Shows a list of friends handed in by the caller as a parcelable ArrayList under the intent key
 * "list"; no network request is made here. Tapping a row posts a CheckMyFriendInfo event built
 * from that friend's remark, avatar and phone, then closes the screen. The choice reaches the
 * caller only through that event, so the receiver must be registered with EventBus when the tap
 * happens.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.model.CheckMyFriendInfo;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyFriendsActivity extends BaseActivity {
    private RecyclerView list;
    private Adapter adapter;
    private ImageView back;

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.black);
        return R.layout.activity_my_friends;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        back = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new Adapter(R.layout.my_friends_item_layout, null);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        // The key must match the one the starting intent used; otherwise this reads null and no
        // rows are shown.
        ArrayList<FriendList> friends = getIntent().getParcelableArrayListExtra("list");
        adapter.setNewData(friends);
    }

    @Override
    protected void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's adapter parameter hides the field of the same name, and it is
                // raw-typed, so getData returns a raw List that is assigned unchecked.
                List<FriendList> data = adapter.getData();
                // Posted before finish() so the event is sent while this screen is still open; the
                // three values come from the same row.
                EventBus.getDefault().post(new CheckMyFriendInfo(data.get(position).getRemark(), data.get(position).getAvatar(), data.get(position).getTel()));
                finish();
            }
        });
        back.setOnClickListener(view -> finish());
    }

    private static class Adapter extends BaseQuickAdapter<FriendList, BaseViewHolder> {

        Adapter(int layoutResId, @Nullable List<FriendList> data) {
            super(layoutResId, data);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void convert(BaseViewHolder helper, FriendList item) {
            TextView phone = helper.getView(R.id.phone);
            TextView username = helper.getView(R.id.username);
            ImageView icon = helper.getView(R.id.icon);
            // Each row shows the friend's phone and remark, plus the avatar cropped to a circle.
            phone.setText(item.getTel());
            username.setText(item.getRemark());
            Glide.with(Utils.getContext()).load(item.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(icon);
        }


    }
}
