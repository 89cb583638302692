/*
 * Shows the user's SOS contacts fetched from the server, and lets them add, delete and send an SOS
 * to those contacts. Adding works only for VIP users. Everyone else gets a dialog that leads to
 * one of several VIP purchase screens, chosen by the server's temp_type. update() is the one
 * refresh path: it runs after the view data is set up, on pull-to-refresh, after an add and after
 * a delete, and it replaces sosListDate and the adapter contents. The static mainActivity must be
 * set through getInstance before any listener fires, and the address used for sending comes from
 * updateMyAddress events received while the fragment is started.
 */
package com.talrito.zhiweibao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.eventBus.updateMyAddress;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity;
import com.talrito.zhiweibao.ui.activity.VipGetActivity2;
import com.talrito.zhiweibao.ui.activity.VipGetActivity3List;
import com.talrito.zhiweibao.ui.activity.VipGetActivity4;
import com.talrito.zhiweibao.ui.dialog.AddSOSUserDialogDown;
import com.talrito.zhiweibao.ui.dialog.DeleteUserSosDialog;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.ui.dialog.SendSosDialog;
import com.talrito.zhiweibao.ui.dialog.YinDaoDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SosFragment extends BaseFragment {

    private RecyclerView list;
    private SwipeRefreshLayout refresh_layout;
    private Adapter adapter;
    /**
     * Last list result from the server; it is null until the first successful fetch, and the
     * sos_state click treats null, a null list or an empty list alike as having no contacts.
     */
    private SOSListDate sosListDate;
    private LinearLayout add_layout, sos_state, send_btn_layout;

    /**
     * Single shared instance handed out by getInstance.
     */
    private static SosFragment sosFragment;

    /**
     * Stores the activity on every call, even when an existing instance is reused, so the
     * listeners always call into the most recently passed activity; the fragment itself is created
     * only on the first call.
     */
    public static SosFragment getInstance(MainActivity activity) {
        mainActivity = activity;
        if (sosFragment == null) {
            sosFragment = new SosFragment();
        }
        return sosFragment;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        add_layout = findViewById(R.id.add_layout);
        sos_state = findViewById(R.id.sos_state);
        send_btn_layout = findViewById(R.id.send_btn_layout);
        refresh_layout = findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Adapter starts with no data; update() below fills it asynchronously once the server
        // answers.
        adapter = new Adapter(R.layout.sos_list_item_layout, null);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        // Nested scrolling is switched off, so the RecyclerView does not take part in nested
        // scrolling with its parent.
        list.setNestedScrollingEnabled(false);
        update();
    }

    @Override
    protected void setListener() {
        refresh_layout.setOnRefreshListener(() -> {
            // The spinner is hidden at once instead of when the request ends; the list changes
            // later, when success delivers the new data.
            refresh_layout.setRefreshing(false);
            update();
        });

        add_layout.setOnClickListener(view -> {
            // User info is fetched again before deciding, so VIP status is checked at click time
            // rather than taken from cached state.
            mainActivity.updateUserInfo(new BaseActivity.UserInfoCall() {
                @Override
                public void data(UserInfo userInfo) {
                    // Only the exact string "1" takes the VIP path; any other value opens
                    // GetVipDialog.
                    if (userInfo.getIs_vip().equals("1")) {
                        new AddSOSUserDialogDown(mainActivity, "", "", new BaseDialog.Call() {
                            @Override
                            public void close(Object info) {
                                // "into_tel" means the user wants the phone contact picker, whose
                                // result arrives in onActivityResult under request code 1000; an
                                // empty string means a contact was saved, so the list reloads;
                                // other values do nothing.
                                if (info.equals("into_tel")) {
                                    Intent i = new Intent(Intent.ACTION_PICK,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                    startActivityForResult(i, 1000);
                                } else if (info.equals("")) {
                                    update();
                                }
                            }
                        }).show();

                    } else {
                        new GetVipDialog(mainActivity, o -> {
                            // temp_type picks the purchase screen: "1" opens VipGetActivity2, "2"
                            // opens VipGetActivity3List, "3" opens VipGetActivity4 and "4" opens
                            // VipGetActivity; any other value, e.g. "7", falls back to
                            // VipGetActivity2.
                            Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                @Override
                                public void success(NewPayListModel result) {
                                    if (result.getTemp_type().equals("1")) {
                                        startActivity(new Intent(mainActivity, VipGetActivity2.class));
                                    } else if (result.getTemp_type().equals("2")) {
                                        startActivity(new Intent(mainActivity, VipGetActivity3List.class));
                                    } else if (result.getTemp_type().equals("3")) {
                                        startActivity(new Intent(mainActivity, VipGetActivity4.class));
                                    } else if (result.getTemp_type().equals("4")) {
                                        startActivity(new Intent(mainActivity, VipGetActivity.class));
                                    } else {
                                        startActivity(new Intent(mainActivity, VipGetActivity2.class));
                                    }
                                }
                            });
                        }).show();
                    }
                }
            });
        });

        sos_state.setOnClickListener(view -> {
            // With no contacts there is nothing to send to, so a guide overlay is shown instead.
            // It is placed relative to send_btn_layout, 10dp left of its x and 45dp below its y.
            if (sosListDate == null || sosListDate.getList() == null || sosListDate.getList().size() == 0) {
                //显示引导
                new YinDaoDialog(mainActivity,
                        send_btn_layout.getX() - Utils.dp2px(10),
                        send_btn_layout.getY() + Utils.dp2px(45),
                        LayoutInflater.from(getContext()).inflate(R.layout.yindao____view_add_sos, null),
                        new BaseDialog.Call() {
                            @Override
                            public void close(Object info) {
                                // Closing the guide runs the same VIP check and add-or-buy flow as
                                // the add_layout click.
                                mainActivity.updateUserInfo(new BaseActivity.UserInfoCall() {
                                    @Override
                                    public void data(UserInfo userInfo) {
                                        if (userInfo.getIs_vip().equals("1")) {
                                            new AddSOSUserDialogDown(mainActivity, "", "", new BaseDialog.Call() {
                                                @Override
                                                public void close(Object info) {
                                                    if (info.equals("into_tel")) {
                                                        Intent i = new Intent(Intent.ACTION_PICK,
                                                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                                        startActivityForResult(i, 1000);
                                                    } else if (info.equals("")) {
                                                        update();
                                                    }
                                                }
                                            }).show();

                                        } else {
                                            new GetVipDialog(mainActivity, o -> {

                                                Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                                                    @Override
                                                    public void success(NewPayListModel result) {
                                                        if (result.getTemp_type().equals("1")) {
                                                            startActivity(new Intent(mainActivity, VipGetActivity2.class));
                                                        } else if (result.getTemp_type().equals("2")) {
                                                            startActivity(new Intent(mainActivity, VipGetActivity3List.class));
                                                        } else if (result.getTemp_type().equals("3")) {
                                                            startActivity(new Intent(mainActivity, VipGetActivity4.class));
                                                        } else if (result.getTemp_type().equals("4")) {
                                                            startActivity(new Intent(mainActivity, VipGetActivity.class));
                                                        } else {
                                                            startActivity(new Intent(mainActivity, VipGetActivity2.class));
                                                        }
                                                    }
                                                });
                                            }).show();
                                        }
                                    }
                                });

                            }
                        }).show();
            } else {
                // Passes the address from the latest updateMyAddress event; if none has arrived
                // yet, it is the empty string.
                new SendSosDialog(mainActivity, address).show();
            }
        });

        // The only child view registered for clicks is the delete button (see convert), so every
        // child click here is a delete request for that row.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                List<SOSListDate.ListBean> list = adapter.getData();
                // The dialog gets the row's server id; its close callback reloads the list
                // whatever value it reports.
                new DeleteUserSosDialog(mainActivity, list.get(position).getId(), new BaseDialog.Call() {
                    @Override
                    public void close(Object info) {
                        update();
                    }
                }).show();
            }
        });
    }

    /**
     * On a result it stores the data and swaps in its list; the no-argument success and over do
     * nothing, so a failed request leaves the previous list and sosListDate in place.
     */
    private void update() {
        Http.getInstance().getSOSList(new HttpResult<SOSListDate>() {
            @Override
            public void success() {
            }

            @Override
            public void success(SOSListDate result) {
                sosListDate = result;
                adapter.setNewData(result.getList());
            }

            @Override
            public void over() {

            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sos;
    }

    /**
     * Static nested class, so it holds no reference to the fragment; each row only shows the
     * contact's phone number.
     */
    private static class Adapter extends BaseQuickAdapter<SOSListDate.ListBean, BaseViewHolder> {

        Adapter(int layoutResId, @Nullable List<SOSListDate.ListBean> data) {
            super(layoutResId, data);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void convert(BaseViewHolder helper, SOSListDate.ListBean item) {
            TextView phone = helper.getView(R.id.phone);

            // Routes taps on the delete view to the item-child listener set in setListener.
            helper.addOnClickListener(R.id.delete);
            phone.setText(item.getTel());
        }
    }

    /**
     * Latest address from updateMyAddress, used when sending an SOS; it starts empty.
     */
    private String address = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker's request code is handled. resultCode is not checked, so any
        // result that carries a non-null Intent goes on to the query.
        if (requestCode == 1000 && data != null) {
            Uri contactData = data.getData();
            ContentResolver cr = Utils.getContext().getContentResolver();
            Cursor cursor = null;
            String name = null;
            String tel = null;
            if (contactData != null) {
                // Reads the display name and number for the picked phone entry; with no URI the
                // cursor stays null and both values stay null.
                cursor = cr.query(contactData, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            }
            if (cursor != null) {
                // Each row overwrites the previous one, so the last row wins; an empty cursor
                // leaves name and tel null, and the dialog still opens with them.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    tel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                cursor.close();
            }
            if (tel!=null){
                // Hyphens become spaces, then every space is dropped, e.g. "555-01 23" turns into
                // "555 01 23" and then "5550123".
                tel = tel.replaceAll("-", " ");//替换-
                tel = tel.replaceAll(" ", "");//去掉空格
            }
            // The add dialog opens pre-filled; its callback matches the other add dialogs: an
            // empty string reloads the list, and "into_tel" opens the picker again.
            new AddSOSUserDialogDown(mainActivity, name, tel, info -> {
                if (info.equals("")) {
                    update();
                } else if (info.equals("into_tel")) {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(i, 1000);
                }
            }).show();

            LogUtils.e(name + "--" + tel);
        }
    }

    /**
     * Delivered on the main thread, so address is only written on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocation(updateMyAddress updateMyAddress) {
        address = updateMyAddress.getAddress1();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so events posted while it is
        // stopped are not received and address keeps its previous value.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by every instance and overwritten by each getInstance call; the listeners and
     * setUserVisibleHint all go through it.
     */
    static MainActivity mainActivity;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, it passes index 2 to the activity's setBarIndex.
        if (isVisibleToUser) {
            mainActivity.setBarIndex(2);
        }
    }
}
