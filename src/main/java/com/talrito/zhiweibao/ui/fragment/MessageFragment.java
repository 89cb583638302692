/*
 * Shows a message list inside the main activity: it fetches messages over HTTP, appends one fixed
 * system message, and binds the result through a quick adapter into a vertical RecyclerView.
 * initData creates the adapter that setListener registers its click handler on, so setListener
 * depends on running after initData. The list is fetched again on pull-to-refresh and whenever a
 * permission dialog reports back. Tapping a type-1 entry opens that dialog with the entry's id and
 * title; tapping any other entry does nothing.
 */
package com.talrito.zhiweibao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.FriendListNew;
import com.talrito.zhiweibao.ui.activity.CheckFriendActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.dialog.PermissionDialog;
import com.talrito.zhiweibao.utils.Utils;

import java.util.List;

public class MessageFragment extends BaseFragment {
    @SuppressLint("StaticFieldLeak")
    private static MainActivity mActivity;
    @SuppressLint("StaticFieldLeak")
    private static MessageFragment messageFragment;
    private  Adapter adapter;
    private RecyclerView list;
    private SwipeRefreshLayout refresh_layout;
    private TextView tips;

    /**
     * The activity goes into a static field shared by every instance, so each call replaces it for
     * all fragments; the dialog, the friend-page intent and the bar index all read it.
     */
    public static MessageFragment getInstance(MainActivity mActivity) {
        MessageFragment.mActivity = mActivity;
        return new MessageFragment();
    }

    @Override
    protected int getLayout() {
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
        LinearLayoutManager manager = new LinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter starts with no data; getList fills it later through setNewData.
        adapter = new Adapter(R.layout.message_list_item, null);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        getList();
    }

    @Override
    protected void setListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {

            List<FriendListNew.ListBean> data = adapter.getData();
            // Only type 1 opens the dialog; the appended system message has type 0, so tapping it
            // has no effect.
            if (data.get(position).getType() == 1) {
                // The dialog's callback reloads the list so it shows the result of the permission
                // action.
                new PermissionDialog(mActivity, data.get(position).getUf_id(), data.get(position).getTitle(), (result) -> getList()).show();

            }


        });
        findViewById(R.id.goto_friend_page).setOnClickListener(view -> startActivity(new Intent(mActivity, CheckFriendActivity.class)));
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
                // The spinner is cleared as soon as getList returns, without waiting for either
                // success callback.
                refresh_layout.setRefreshing(false);
            }
        });

    }

    private void getList() {
        Http.getInstance().getMessageListNew(new HttpResult<FriendListNew>() {
            @Override
            public void success(FriendListNew result) {
                if (result != null) {
                    // A fixed system entry is added after the server entries, so it always shows
                    // last; type 0 keeps it plain text and not clickable.
                    FriendListNew.ListBean bean = new FriendListNew.ListBean();
                    bean.setType(0);
                    bean.setCr_time("");
                    bean.setContent("本工具帮您实时查看您想关心的人。保障家人安全；情侣间共享位置；保护孩子防走失；保障自己出差旅游安全");
                    bean.setTitle("系统消息");
                    bean.setIcon("http://oss-server.example/system_message.png");
                    result.getList().add(bean);
                    adapter.setNewData(result.getList());
                }
                // The empty tip is hidden whenever this callback fires, even when result is null
                // and the adapter keeps its previous data.
                tips.setVisibility(View.GONE);


            }

            @Override
            public void success() {
                // The argument-less success is handled as the empty case: the tip is shown and the
                // list is cleared.
                tips.setVisibility(View.VISIBLE);
                adapter.setNewData(null);


            }
            @Override
            public void over() {

            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Marks this page as index 1 in the activity's bar each time it becomes visible.
            mActivity.setBarIndex(1);
        }
    }

    /**
     * Declared static, so it holds no fragment reference and takes its Glide context from Utils.
     */
    private static class Adapter extends BaseQuickAdapter<FriendListNew.ListBean, BaseViewHolder> {


        Adapter(int layoutResId, @Nullable List<FriendListNew.ListBean> list) {
            super(layoutResId, list);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder holder, FriendListNew.ListBean bean) {
            TextView nickView = holder.getView(R.id.user_nick);
            TextView contentView = holder.getView(R.id.text);
            TextView timeView = holder.getView(R.id.time);
            ImageView iconView = holder.getView(R.id.user_icon);
            nickView.setText(bean.getTitle());
            timeView.setText(bean.getCr_time());
            if (bean.getType() == 1) {
                // For type 1 the content and an underlined label are parsed together as HTML, so
                // markup inside the content is rendered as well.
                contentView.setText(Html.fromHtml(bean.getContent() + "<u><span style=\"color : #25295F\"; font-weight:700 >点击查看</span></u>"));
            } else {
                contentView.setText(bean.getContent());
            }
            // Each icon is loaded from its URL and cropped to a circle.
            Glide.with(Utils.getContext()).load(bean.getIcon()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iconView);

        }

    }
}
