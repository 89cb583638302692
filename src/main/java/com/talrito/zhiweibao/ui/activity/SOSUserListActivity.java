/*
 * Lists the user's emergency contacts by name and number and lets each be deleted or new ones
 * added. update() loads the list from the server into the Adapter and shows the empty-state text
 * when nothing comes back. Any tap on a row's icon deletes that contact and reloads the list. VIP
 * users get an add dialog that may hand off to the system phone picker; the picked contact returns
 * through onActivityResult and is prefilled into the dialog. Other users are sent to a VIP
 * purchase screen chosen by the server.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.talrito.zhiweibao.ui.dialog.AddSOSUserDialogDown;
import com.talrito.zhiweibao.ui.dialog.GetVipDialog;
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

import java.util.List;

public class SOSUserListActivity extends BaseActivity {
    private RecyclerView list;
    private TextView not_text;
    private Adapter adapter;

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this,true, R.color.black);
        return R.layout.activity_sos_list;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        not_text = findViewById(R.id.not_text);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Starts with null data and is filled by update(). setListener attaches its click
        // listener, so it must be created before setListener runs.
        adapter = new Adapter(R.layout.sos_list_item_layout,null);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        update();
    }

    @Override
    protected void setListener() {

        findViewById(R.id.back).setOnClickListener(view -> finish());

        findViewById(R.id.add).setOnClickListener(view -> {


            // Only users whose getIs_vip() is "1" may add. When getUserInfo() is null or the user
            // is not a VIP, the VIP dialog is shown instead.
            if (getUserInfo()!= null && getUserInfo().getIs_vip().equals("1")) {
                new AddSOSUserDialogDown(this,"","",s -> {
                    // An empty result string reloads the list, "into_tel" launches the phone
                    // picker with request code 1000, and any other value is ignored.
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
                        // temp_type chooses the purchase screen. "1" and any unrecognised value
                        // both open VipGetActivity2.
                        if (payList.getTemp_type().equals("1")) {
                            startActivity(new Intent(SOSUserListActivity.this, VipGetActivity2.class));
                        } else if (payList.getTemp_type().equals("2")) {
                            startActivity(new Intent(SOSUserListActivity.this, VipGetActivity3List.class));
                        } else if (payList.getTemp_type().equals("3")) {
                            startActivity(new Intent(SOSUserListActivity.this, VipGetActivity4.class));
                        } else if (payList.getTemp_type().equals("4")) {
                            startActivity(new Intent(SOSUserListActivity.this, VipGetActivity.class));
                        } else {
                            startActivity(new Intent(SOSUserListActivity.this, VipGetActivity2.class));
                        }
                    }
                })).show();
            }

        });
        // There is no edit mode on this screen. A tap on the send icon always deletes the contact
        // at that position, then reloads the list on success.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.send){
                    List<SOSListDate.ListBean> data = adapter.getData();
                    Http.getInstance().deleteSos(data.get(position).getId(), new HttpResultNullDate<SOSListDate>() {
                        @Override
                        public void success() {
                            ToastUtils.makeToastNoTime(SOSUserListActivity.this,"删除成功");
                            update();
                        }
                    });
                }
            }
        });

    }

    /**
     * A non-empty list hides not_text. An empty list, or the no-data success(), shows it, and in
     * the no-data case the rows from the previous load remain. over() does nothing.
     */
    final void update(){
        Http.getInstance().getSOSList(new HttpResult<SOSListDate>() {
            @Override
            public void success(SOSListDate bean) {
                if (bean.getList().size() == 0){
                    not_text.setVisibility(View.VISIBLE);
                }else {
                    not_text.setVisibility(View.GONE);
                }
                adapter.setNewData(bean.getList());
            }

            @Override
            public void success() {
                not_text.setVisibility(View.VISIBLE);
            }

            @Override
            public void over() {

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // 1000 matches the request code of both picker launches in this class; other results are
        // ignored.
        if (requestCode == 1000) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String name = null;
            String num = null;

            Cursor cursor = null;
            ContentResolver contentResolver = getContentResolver();
            if (uri != null) {
                cursor = contentResolver.query(uri, new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            }
            if (cursor != null) {
                // Each returned row overwrites name and num, so the last row wins. With no row, or
                // no cursor, both stay null and the dialog opens with them.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    //获取号码
                    num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                }
                cursor.close();
            }
            // Removes dashes and spaces from the number. For example, "138-1234 5678" becomes
            // "13812345678".
            if (num != null) {
                num = num.replaceAll("-", " ");
                num = num.replaceAll(" ", "");
            }
            // Reopens the add dialog with the picked contact. Its callback matches the add
            // button's, so choosing the picker again returns here.
            new AddSOSUserDialogDown(this, name, num, s -> {
                if (s.equals("")) {
                    update();
                } else if (s.equals("into_tel")) {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(i, 1000);
                }
            }).show();
            LogUtils.e(name + "--" + num);
        }
    }

    private static class Adapter extends BaseQuickAdapter<SOSListDate.ListBean, BaseViewHolder>{

        Adapter(int layoutResId, @Nullable List<SOSListDate.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void convert(BaseViewHolder helper, SOSListDate.ListBean item) {
            // Each row shows the contact's name and number. The send view is registered as a child
            // click target so its taps reach the delete listener.
            TextView phone = helper.getView(R.id.phone);
            TextView name = helper.getView(R.id.name);
            name.setText(item.getName());
            phone.setText(item.getTel());
            helper.addOnClickListener(R.id.send);


        }
    }
}
