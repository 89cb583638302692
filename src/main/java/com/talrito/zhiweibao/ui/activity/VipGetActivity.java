/*
 * Lets a user choose a membership plan and pay through a WeChat mini program. initData loads the
 * plans, fetches user info to put VIPs into renewal mode, saves the pay_type switch, and caches
 * the mini-program id in xcxId. Pull-to-refresh repeats the plan, user and id requests. Tapping a
 * plan row sets the shared id field. If the agreement checkbox is on, submit uses that id to
 * request an order and open the mini program with it. A PayOk event, received only between onStart
 * and onStop, re-fetches user info and may enable the cancel-auto-renew row.
 */
package com.talrito.zhiweibao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.talrito.zhiweibao.model.XcxId;
import com.talrito.zhiweibao.model.eventBus.PayOk;
import com.talrito.zhiweibao.ui.dialog.PayShortDialog;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取超级会员
 */
public class VipGetActivity extends BaseActivity {
    private RecyclerView list;
    TextView date;
    TextView text_tips;
    TextView submit;
    private ImageView checkbox;
    private Adapter adapter;
    /**
     * Plan id of the selected row. While it is empty, submit does nothing.
     */
    private String id = "";
    /**
     * Position, as a string, of the plan getMoneyList selects by default. It stays "-1" until the
     * list loads. Row taps change id but not this field, and payOver compares it with "0".
     */
    private String index = "-1";
    private SwipeRefreshLayout refresh_layout;

    /**
     * Agreement checkbox state, starting checked.
     */
    private boolean isCheck = true;
    RelativeLayout uninstall_layout;
    /**
     * Mini-program id from the server. It stays null until getXcxId succeeds, and getOrder refuses
     * to order while it is null or empty.
     */
    String xcxId;

    @Override
    protected int getLayout() {
        setBarColor(0, true);

        return R.layout.activity_vip_get;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        date = findViewById(R.id.date);
        text_tips = findViewById(R.id.text_tips);
        submit = findViewById(R.id.submit);
        checkbox = findViewById(R.id.checkbox);
        refresh_layout = findViewById(R.id.refresh_layout);
        uninstall_layout = findViewById(R.id.uninstall_layout);
    }

    @Override
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new Adapter(R.layout.vip_list_item_layout, null);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        getMoneyList();

        // Only the VIP case changes the views; for other users the layout's defaults stay. Here
        // the date is shown without the " 到期" suffix that the refresh and payOver callbacks add.
        updateUserInfo(new HttpResultContent<UserInfo>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(UserInfo userInfo) {
                updateUserInfo(userInfo);

                if (userInfo.getIs_vip().equals("1")) {
                    date.setVisibility(View.VISIBLE);
                    date.setText(userInfo.getVip_time());
                    text_tips.setText("- - 可继续续费会员 - -");
                    submit.setText("继续续费");

                    if(SPUtil.getBoolean(Constant.show_uninstall_vip,false)){
                        uninstall_layout.setVisibility(View.VISIBLE);
                    }else {
                        uninstall_layout.setVisibility(View.GONE);
                    }
                }
            }
        });


        //支付配置
        Http.getInstance().getState("pay_type", new HttpResultContent<SwModel>() {
            @Override
            public void success(SwModel swModel) {
                // Server switch: sw_state "1" stores "alipay2" under pay_type, and any other value
                // stores "alipay".
                if (swModel.getSw_state().equals("1")) {
                    SPUtil.put("pay_type", "alipay2");
                } else {
                    SPUtil.put("pay_type", "alipay");
                }
            }
        });

        //获取小程序 ID
        Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
            @Override
            public void success(XcxId xcxId) {
                VipGetActivity.this.xcxId = xcxId.getX_id();
            }
        });


        if (SPUtil.getString("pay_ok", "").equals("yes")) {
            isCheck = true;
        }
        // The check_1 icon means agreed and check_2 means not agreed; the icon and isCheck are
        // kept in step.
        if (isCheck) {
            checkbox.setImageResource(R.mipmap.pay_xieyi_check_1);
            isCheck = true;
        } else {
            checkbox.setImageResource(R.mipmap.pay_xieyi_check_2);
            isCheck = false;
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Cancelling only clears the local show_uninstall_vip flag and hides the row; this handler
        // sends no request.
        uninstall_layout.setOnClickListener(v -> {
            ToastUtils.makeToast(this,"已取消连续包月");
            SPUtil.put(Constant.show_uninstall_vip,false);
            uninstall_layout.setVisibility(View.GONE);
            if(SPUtil.getBoolean(Constant.show_uninstall_vip,false)){
                uninstall_layout.setVisibility(View.VISIBLE);
            }else {
                uninstall_layout.setVisibility(View.GONE);
            }
        });

        // Payment needs both the agreement and a selected plan. With the list not yet loaded, id
        // is empty and the tap does nothing.
        findViewById(R.id.submit).setOnClickListener(v -> {
            if (isCheck) {
                //去支付吧
                if (!id.equals("")) {
                    getOrder(id);
                }
            } else {
                ToastUtils.makeToast(VipGetActivity.this, "请勾选协议后继续");
            }
        });
        // Checking stores pay_ok = "yes", and unchecking does not clear it.
        findViewById(R.id.checkbox).setOnClickListener(v -> {
            if (isCheck) {
                checkbox.setImageResource(R.mipmap.pay_xieyi_check_2);
                isCheck = false;
            } else {
                checkbox.setImageResource(R.mipmap.pay_xieyi_check_1);
                isCheck = true;
                SPUtil.put("pay_ok", "yes");
            }
        });


        // Makes the tapped plan the only selected one and stores its id. Re-setting the same list
        // makes convert redraw every row. The size guard ignores a position beyond the current
        // data.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            List<NewPayListModel.InfoBean> data = adapter.getData();
            if (data.size() > position) {
                for (NewPayListModel.InfoBean infoBean : data) {
                    infoBean.setSelect(false);
                }
                data.get(position).setSelect(true);
                id = data.get(position).getId();
                this.adapter.setNewData(data);
            }
        });

        refresh_layout.setOnRefreshListener(() -> {
            // The spinner is stopped at once, not when the requests below finish. The pay_type
            // switch is not fetched again on refresh.
            refresh_layout.setRefreshing(false);
            getMoneyList();
            updateUserInfo(new HttpResultContent<UserInfo>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void success(UserInfo userInfo) {
                    updateUserInfo(userInfo);

                    if (userInfo.getIs_vip().equals("1")) {
                        date.setVisibility(View.VISIBLE);
                        date.setText(userInfo.getVip_time() + " 到期");
                        text_tips.setText("- - 可继续续费会员 - -");
                        submit.setText("继续续费");

                        if(SPUtil.getBoolean(Constant.show_uninstall_vip,false)){
                            uninstall_layout.setVisibility(View.VISIBLE);
                        }else {
                            uninstall_layout.setVisibility(View.GONE);
                        }
                    }
                }
            });

            //获取小程序 ID
            Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
                @Override
                public void success(XcxId xcxId) {
                    VipGetActivity.this.xcxId = xcxId.getX_id();
                }
            });

        });

        findViewById(R.id.text1).setOnClickListener(v ->
                startActivity(new Intent(this, AppPrivacyPolicy2Activity.class)));


        findViewById(R.id.text2).setOnClickListener(v ->
                startActivity(new Intent(this, AppPrivacyPolicy3Activity.class)));

    }


    /**
     * The first plan becomes the default: its id and index "0" are stored and its select flag set,
     * and every other row is cleared. For plans [A, B, C], id becomes A's id and index "0". An
     * empty list leaves id and index unchanged.
     */
    public void getMoneyList() {
        Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>() {
            @Override
            public void success(NewPayListModel model) {
                adapter.setNewData(model.getInfo());
                for (int i = 0; i < model.getInfo().size(); i++) {
                    if (i == 0) {
                        id = model.getInfo().get(i).getId();
                        index = i + "";
                        model.getInfo().get(i).setSelect(true);
                    } else {
                        model.getInfo().get(i).setSelect(false);
                    }
                }
            }

            @Override
            public void success() {

            }

            @Override
            public void over() {

            }
        });
    }


    /**
     * 获取订单
     */
    private void getOrder(String id) {
        // Without the mini-program id no order is created; the toast asks the user to refresh,
        // which fetches the id again.
        if (xcxId != null && !xcxId.equals("")) {
            Http.getInstance().getOrderNew(id,
                    new HttpResultContent<WeChatOrder>() {
                        @Override
                        public void success(WeChatOrder order) {
                            // The order's info string is appended unencoded as the sendMsg query
                            // value of the mini program's pay page. The request opens the release
                            // build of the mini program that xcxId names.
                            String infoBean = order.getInfo();
                            IWXAPI api = WXAPIFactory.createWXAPI(VipGetActivity.this, AppConfig.WX_APP_ID);
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = xcxId; //原始ID
                            req.path = "/pages/pay/index?sendMsg=" + infoBean;
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                            api.sendReq(req);
                        }
                    });

        } else {
            ToastUtils.makeToast(this, "创建订单失败，刷新试试～");
        }
    }

    @Override
    public void finish() {
        // VIPs leave directly. Everyone else, including the case where getUserInfo is still null,
        // sees the retention dialog.
        if (getUserInfo() != null && getUserInfo().getIs_vip().equals("1")) {
            super.finish();
            return;
        }
        // 非会员离开前弹出挽留弹窗
        new PayShortDialog(this, s -> {
            if (s.equals("1")) {
                super.finish();
            }
        }).show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only while the page is visible. The handler is not sticky, so a PayOk
        // posted while the page is stopped is not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payOver(PayOk payOk) {
        updateUserInfo(new HttpResultContent<UserInfo>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(UserInfo userInfo) {
                updateUserInfo(userInfo);

                if (userInfo.getIs_vip().equals("1")) {
                    date.setVisibility(View.VISIBLE);
                    date.setText(userInfo.getVip_time() + " 到期");
                    text_tips.setText("- - 可继续续费会员 - -");
                    submit.setText("继续续费");
                    if (index.equals("0") && payOk.isOK()) {
                        SPUtil.put(Constant.show_uninstall_vip, true);
                    }

                    if (SPUtil.getBoolean(Constant.show_uninstall_vip, false) && payOk.isOK()) {
                        uninstall_layout.setVisibility(View.VISIBLE);
                    } else {
                        uninstall_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Content is split on "ss" as "headssstruckssTail": "原价ss¥30ss限时" gives "原价", a struck-through
     * "¥30", and "限时". Without two "ss" markers the whole text goes to the middle label.
     */
    private static class Adapter extends BaseQuickAdapter<NewPayListModel.InfoBean, BaseViewHolder> {
        Adapter(int layoutResId, @Nullable List<NewPayListModel.InfoBean> data) {
            super(layoutResId, data);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, NewPayListModel.InfoBean item) {
            TextView money = helper.getView(R.id.money);
            RelativeLayout back_layout = helper.getView(R.id.back_layout);
            TextView text1 = helper.getView(R.id.text1);
            TextView text2 = helper.getView(R.id.text2);
            TextView text3 = helper.getView(R.id.text3);
            TextView mark1 = helper.getView(R.id.mark1);
            TextView mark2 = helper.getView(R.id.mark2);

            ImageView check = helper.getView(R.id.check);
            money.setText(item.getPrice());
            // Two "ss" markers split the content into three labels; otherwise it all goes in the
            // middle, not struck through.
            if (item.getContent().lastIndexOf("ss") >= item.getContent().indexOf("ss") + 2) {
                text1.setText(item.getContent().substring(0, item.getContent().indexOf("ss")));
                text2.setText(item.getContent().substring(item.getContent().indexOf("ss") + 2, item.getContent().lastIndexOf("ss")));
                text3.setText(item.getContent().substring(item.getContent().lastIndexOf("ss") + 2));
                text2.getPaint().setAntiAlias(true);
                // setFlags replaces the paint's whole flag set with strike-through plus
                // anti-aliasing.
                text2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                text1.setText("");
                text2.setText(item.getContent());
                // Clears a strike-through a recycled view may carry from a split row.
                text2.getPaint().setStrikeThruText(false);
                text3.setText("");
            }


            // The select flag chooses between two icon and background pairs. A row without the
            // flag gets check_on and #000923, and the selected row gets check_off and #0D1737.
            if (!item.isSelect()) {
                check.setImageResource(R.mipmap.check_on);
                back_layout.setBackgroundColor(Color.parseColor("#000923"));
            } else {
                check.setImageResource(R.mipmap.check_off);
                back_layout.setBackgroundColor(Color.parseColor("#0D1737"));
            }

            text1.setTextColor(Color.parseColor("#5B5E8C"));
            text2.setTextColor(Color.parseColor("#5B5E8C"));
            text3.setTextColor(Color.parseColor("#5B5E8C"));

            // An empty tip hides its badge; any other text shows it.
            if (item.getTip1().equals("")) {
                mark1.setVisibility(View.GONE);
            } else {
                mark1.setVisibility(View.VISIBLE);
            }

            mark1.setText(item.getTip1());

            if (item.getTip2().equals("")) {
                mark2.setVisibility(View.GONE);
            } else {
                mark2.setVisibility(View.VISIBLE);
            }
            mark2.setText(item.getTip2());
            money.setText(item.getPrice());
        }
    }
}
