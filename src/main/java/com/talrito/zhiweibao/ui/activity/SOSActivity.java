/*
 * Shows the user's emergency contacts and sends a help request with the current address, either to
 * all contacts at once or to one contact. update() loads the list from the server into sosListDate
 * and the Adapter. The edit button switches rows into delete mode, and the adapter's shared isEdit
 * and isSent flags decide each row's icon whenever the list is rebound. Adding a contact is open
 * only to VIP users, through a dialog that can hand off to the system phone picker, whose result
 * returns through onActivityResult. The address starts from the launching intent and is replaced
 * by location events that arrive while the screen is started.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.model.eventBus.updateMyAddress;
import com.talrito.zhiweibao.ui.dialog.AddSOSUserDialogDown;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SOSActivity extends BaseActivity {

    private RecyclerView list;
    private TextView not_text;
    Adapter adapter;
    private TextView edit;
    private SwipeRefreshLayout refresh_layout;
    /**
     * Last response from getSOSList. It stays null until the first load succeeds, so the send-all,
     * edit and timer paths check it and do nothing before then.
     */
    SOSListDate sosListDate;
    /**
     * Address sent with each help request. It is overwritten in initData by the "address" extra,
     * which is null if the launching intent lacks it, and later by updateMyAddress events.
     */
    private String address ="";
    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this,true, R.color.black);
        return R.layout.activity_sos;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        not_text = findViewById(R.id.not_text);
        edit = findViewById(R.id.edit);
        refresh_layout = findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter starts with null data and is filled by update(). setListener attaches the
        // child-click listener to this instance, so it must exist before that runs or that call
        // throws NullPointerException.
        adapter = new Adapter(R.layout.sos_list_item_layout,null);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        address = getIntent().getStringExtra("address");
        update();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setListener() {

        //刷新
        refresh_layout.setOnRefreshListener(() -> {
            // The spinner is stopped at once, not when the reload finishes, so it gives no sign
            // that the request is still running.
            refresh_layout.setRefreshing(false);
            update();

        });


        findViewById(R.id.back).setOnClickListener(view -> finish());
        findViewById(R.id.sos_state).setOnClickListener(view -> {
            // While rows are in delete mode, the send-all button is ignored.
            if (adapter!= null && adapter.isEdit){
                return;
            }

            // Needs at least one loaded contact. "0" is passed here in place of a contact id,
            // unlike the per-row send below, which passes the row's own id.
            if (sosListDate != null && sosListDate.getList() != null && sosListDate.getList().size() >= 1 ){
                Http.getInstance().sendHelp("0", address, new HttpResultNullDate<SOSListDate>() {
                    @Override
                    public void success() {

                        // isSent makes every row show the sent icon until the delayed message 0
                        // clears it three seconds later.
                        adapter.isSent = true;
                        adapter.setNewData(sosListDate.getList());
                        handler.sendEmptyMessageDelayed(0,3000);
                        ToastUtils.makeToastNoTime(SOSActivity.this,"求救发送成功");
                    }
                });
            }else {
                ToastUtils.makeToastNoTime(this,"您还没有紧急联系人");
            }
        });
        findViewById(R.id.edit).setOnClickListener(view -> {
            if (adapter != null && sosListDate != null){
                // Toggling edit mode cancels the sent display so the icons follow the edit state;
                // rebinding the same list redraws every row. Until a list has loaded there is
                // nothing to edit.
                adapter.isSent = false;
                if(adapter.isEdit){
                    edit.setText("编辑");
                    adapter.isEdit = false;
                    adapter.setNewData(sosListDate.getList());
                }else {
                    edit.setText("完成");
                    adapter.isEdit = true;
                    adapter.setNewData(sosListDate.getList());
                }
            }
        });

        findViewById(R.id.add_layout).setOnClickListener(view -> {

            // Adding is blocked while rows are in delete mode.
            if (adapter!= null && adapter.isEdit){
                return;
            }

                // Only users whose getIs_vip() is "1" get the add dialog. Everyone else, including
                // when getUserInfo() is null, is shown the VIP dialog instead.
                if (getUserInfo()!= null && getUserInfo().getIs_vip().equals("1")) {
                    new AddSOSUserDialogDown(this,"","",s -> {
                        // The dialog reports back with a string. An empty string reloads the list,
                        // "into_tel" opens the phone picker whose result arrives in
                        // onActivityResult with request code 1000, and any other value is ignored.
                        adapter.isSent = false;
                        if (s.equals("")){
                            update();
                        }else if (s.equals("into_tel")){
                            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(i, 1000);
                        }
                    }).show();
                }else {
                    new GetVipDialog(this, s -> Http.getInstance().getNewPayList(new HttpResultContent<NewPayListModel>() {
                        @Override
                        public void success(NewPayListModel payList) {
                            // The server's temp_type picks which purchase screen opens. "1" and
                            // any unrecognised value both lead to VipGetActivity2.
                            if (payList.getTemp_type().equals("1")) {
                                startActivity(new Intent(SOSActivity.this, VipGetActivity2.class));
                            } else if (payList.getTemp_type().equals("2")) {
                                startActivity(new Intent(SOSActivity.this, VipGetActivity3List.class));
                            } else if (payList.getTemp_type().equals("3")) {
                                startActivity(new Intent(SOSActivity.this, VipGetActivity4.class));
                            } else if (payList.getTemp_type().equals("4")) {
                                startActivity(new Intent(SOSActivity.this, VipGetActivity.class));
                            } else {
                                startActivity(new Intent(SOSActivity.this, VipGetActivity2.class));
                            }
                        }
                    })).show();
                }

        });


        // Taps on a row's send icon arrive here because convert registers R.id.send as a child
        // click target.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.send){
                    List<SOSListDate.ListBean> data = adapter.getData();
                    // The outer adapter's edit flag decides what a tap does. In edit mode it
                    // deletes that contact and reloads; otherwise it sends help to that one
                    // contact.
                    if (SOSActivity.this.adapter.isEdit){
                        //删除
                        Http.getInstance().deleteSos(data.get(position).getId(), new HttpResultNullDate<SOSListDate>() {
                            @Override
                            public void success() {
                                ToastUtils.makeToastNoTime(SOSActivity.this,"删除成功");
                                update();
                            }
                        });
                    }else {
                        Http.getInstance().sendHelp(data.get(position).getId(), address, new HttpResultNullDate<SOSListDate>() {
                            @Override
                            public void success() {
                                // Only this row's icon is changed, directly on its view. The
                                // change lasts until the row is rebound, for example by the next
                                // setNewData, which draws from the flags again.
                                ToastUtils.makeToastNoTime(SOSActivity.this,"发送成功");
                                ((ImageView)view.findViewById(R.id.send)).setImageResource(R.mipmap.send_sos_end);

                            }
                        });
                    }
                }
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // 1000 is the request code used by every ACTION_PICK launch in this class.
        if (requestCode == 1000){
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String name = null;
            String num = null;
            Cursor cursor = null;
            ContentResolver contentResolver = getContentResolver();
            if (uri != null) {
                // The projection asks only for the display name and number of the picked phone
                // row.
                cursor = contentResolver.query(uri, new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            }
            if (cursor != null) {
                // If several rows come back, each overwrites the previous one, so the final row's
                // values are kept. With no rows, name and num stay null.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    //获取号码
                    num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                }
                cursor.close();
            }
            // Dashes become spaces, then all spaces are removed. For example, "138-1234 5678"
            // becomes "138 1234 5678" and then "13812345678".
            if (num != null) {
                num = num.replaceAll("-", " ");
                num = num.replaceAll(" ", "");
            }
            // The add dialog reopens prefilled with the picked contact. Its callback mirrors the
            // add button's, so choosing the picker again loops back here.
            new AddSOSUserDialogDown(this, name, num, s -> {
                if (s.equals("")){
                    update();
                }else if (s.equals("into_tel")){
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(i, 1000);
                }
            }).show();
            LogUtils.e( name + "--" + num);

        }

    }

    /**
     * Fetches the contact list and rebinds the adapter, so the adapter's current isEdit and isSent
     * flags apply to the redrawn rows. The no-data success() and over() do nothing, so the
     * previous list and sosListDate stay as they were.
     */
    private void update(){
        Http.getInstance().getSOSList(new HttpResult<SOSListDate>() {
            @Override
            public void success(SOSListDate bean) {
                sosListDate = bean;
                adapter.setNewData(bean.getList());
            }

            @Override
            public void success() {

            }

            @Override
            public void over() {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                if (sosListDate != null && adapter != null){
                    adapter.isSent = false;
                    adapter.setNewData(sosListDate.getList());
                }
            }
        }
    };


    /**
     * Row icons: isSent takes priority over isEdit (delete), and with neither set the row
     * shows the plain send icon.
     */
    static class Adapter extends BaseQuickAdapter<SOSListDate.ListBean, BaseViewHolder>{
        /**
         * Both flags are set by the activity and only read in convert. After changing either one,
         * the caller must rebind the data for the rows to show it.
         */
        public boolean isEdit = false;
        public boolean isSent = false;
        Adapter(int layoutResId, @Nullable List<SOSListDate.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void convert(BaseViewHolder helper, SOSListDate.ListBean item) {
            TextView phone = helper.getView(R.id.phone);
            ImageView send = helper.getView(R.id.send);
            phone.setText(item.getTel());
            // Makes the icon a child click target so taps reach the activity's
            // OnItemChildClickListener.
            helper.addOnClickListener(R.id.send);

            if (!isSent){
                if (isEdit){
                    send.setImageResource(R.mipmap.sos_selete_img);
                }else {
                    send.setImageResource(R.mipmap.send_sos);
                }
            }else {
                send.setImageResource(R.mipmap.send_sos_end);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocation(updateMyAddress event) {
        address = event.getAddress1();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced for each
        // visible period.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
