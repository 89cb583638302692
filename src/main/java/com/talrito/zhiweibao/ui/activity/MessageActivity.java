/*
 * Shows the requests to view the user's location, loaded by getMessageList, in a swipe-to-refresh
 * list. Tapping a row opens a PermissionDialog for that request, and when the dialog calls back,
 * the list is loaded again. The two success callbacks of getList share the adapter and the tips
 * view: one fills the rows and hides the tips, the other clears the rows and shows the tips.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.ui.dialog.PermissionDialog;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.Utils;

import java.util.List;

public class MessageActivity extends BaseActivity {
    private RecyclerView list;
    private Adapter adapter;
    private SwipeRefreshLayout refresh_layout;
    private TextView tips;

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.black);
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        refresh_layout = findViewById(R.id.refresh_layout);
        tips = findViewById(R.id.tips);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Created with no data; getList fills it at the end of initData.
        adapter = new Adapter(R.layout.message_list_item, null);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        // Together with the two lines around it, this lets the list sit in the layout without
        // taking focus or doing its own nested scrolling.
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        getList();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> finish());

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // The position indexes the adapter's current data, so the id and remark passed on
            // belong to the tapped row.
            List<FriendList> requests = quickAdapter.getData();
            // The callback's argument is ignored; any callback reloads the whole list.
            new PermissionDialog(MessageActivity.this, requests.get(position).getId(), requests.get(position).getRemark(), o -> {
                getList();
            }).show();
        });

        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
                // Called right after the request is sent, so the spinner stops before the response
                // arrives.
                refresh_layout.setRefreshing(false);
            }
        });

    }

    private void getList() {
        Http.getInstance().getMessageList(new HttpResult<List<FriendList>>() {
            @Override
            public void success(List<FriendList> friendLists) {
                // Only a non-empty list replaces the rows. A null or empty list leaves the
                // previous rows in place, while the tips view is hidden in every case.
                if (friendLists != null && friendLists.size() != 0) {
                    adapter.setNewData(friendLists);
                }
                tips.setVisibility(View.GONE);
            }

            @Override
            public void success() {
                tips.setVisibility(View.VISIBLE);
                adapter.setNewData(null);
            }

            @Override
            public void over() {

            }
        });
    }

    /**
     * Binds each FriendList to one row, showing its remark, its avatar cropped to a circle and the
     * same fixed request text.
     */
    private static class Adapter extends BaseQuickAdapter<FriendList, BaseViewHolder> {

        Adapter(int layoutResId, @Nullable List<FriendList> data) {
            super(layoutResId, data);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, FriendList item) {
            TextView user_nick = helper.getView(R.id.user_nick);
            TextView text = helper.getView(R.id.text);
            ImageView user_icon = helper.getView(R.id.user_icon);
            user_nick.setText(item.getRemark());
            text.setText("申请查看您的位置，是否同意");
            // Glide loads with the context from Utils.getContext(), not with the row's view or
            // this activity.
            Glide.with(Utils.getContext()).load(item.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_icon);
        }
    }
}
