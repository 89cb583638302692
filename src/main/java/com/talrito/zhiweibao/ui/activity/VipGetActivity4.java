/*
 * Shows a VIP purchase screen. It loads price plans from the server into a selectable list, fills
 * the header labels from the first plan, and on submit creates an order and opens a WeChat mini
 * program to pay. The selected plan's id lives in payId: the initial load, pull-to-refresh and
 * item taps update it, and submit reads it. The mini program id is fetched separately and saved
 * with User.put, and getOrder will not order until it exists. Leaving the screen goes through
 * finish, which asks non-VIP users to confirm, and a PayOk event received while started refreshes
 * the user's VIP state.
 */
package com.talrito.zhiweibao.ui.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Keys;
import com.talrito.zhiweibao.app.User;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultContent;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.talrito.zhiweibao.model.XcxId;
import com.talrito.zhiweibao.model.eventBus.PayOk;
import com.talrito.zhiweibao.ui.dialog.PayShortDialog;
import com.talrito.zhiweibao.utils.MyUtils.UI;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipGetActivity4 extends BaseActivity {
    private ImageView checkbox;
    /**
     * Agreement checkbox state. It starts checked, and submit only places an order while it is
     * true.
     */
    private boolean isCheckBox = true;
    private ImageView card_img;
    private RecyclerView list;
    Adapter adapter;
    private SwipeRefreshLayout refresh_layout;
    ImageView submit;
    /**
     * Latest plan list, shared by the load, refresh and item-click handlers. The select flags on
     * its InfoBean entries decide which row the adapter highlights.
     */
    NewPayListModel infoBean;
    TextView text22;
    TextView text33;
    TextView text55;
    TextView text66;
    private TextView number;
    private ScrollView scroll_view;
    private RelativeLayout title_layout;
    /**
     * Id of the selected plan, passed to getOrder. It stays empty until a plan list response sets
     * it, so submitting before then passes an empty id.
     */
    protected String payId = "";

    @Override
    protected int getLayout() {
        setBarColor(0, true);
        return R.layout.activity__vip_get_4;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        refresh_layout = findViewById(R.id.refresh_layout);
        checkbox = findViewById(R.id.checkbox);
        card_img = findViewById(R.id.card_img);
        submit = findViewById(R.id.submit);
        number = findViewById(R.id.number);
        text22 = findViewById(R.id.text22);
        text33 = findViewById(R.id.text33);
        text55 = findViewById(R.id.text55);
        text66 = findViewById(R.id.text66);
        title_layout = findViewById(R.id.title_layout);
        scroll_view = findViewById(R.id.scroll_view);
    }

    @Override
    protected void initData() {

        // The card is 10dp narrower than the screen and half as tall as the screen minus 20dp. For
        // example, if getWidth returns 1000, dp2px(10) returns 30 and dp2px(20) returns 60, the
        // width is 970 and the height is (1000-60)*0.5 = 470.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card_img.getLayoutParams();
        layoutParams.width = Utils.getWidth() - Utils.dp2px(10);
        layoutParams.height = (int) ((Utils.getWidth() - Utils.dp2px(20)) * 0.5);
        card_img.setLayoutParams(layoutParams);

        adapter = new Adapter(R.layout.item_pay_3_list, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The list sits inside the ScrollView, so it gives up focus and nested scrolling and the
        // outer view scrolls the whole page.
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);

        Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(NewPayListModel infoBean) {
                VipGetActivity4.this.infoBean = infoBean;
                // The header labels always show the first plan, whichever row is selected later.
                text22.setText(infoBean.getInfo().get(0).getPrice() + "");
                text33.setText(infoBean.getInfo().get(0).getTip1());
                text55.setText(infoBean.getInfo().get(0).getTip2());
                text66.setText(infoBean.getInfo().get(0).getContent());
                // payId is kept if an earlier response already set it, even though the loop below
                // moves the highlight back to row 0.
                if (payId.equals("") && infoBean.getInfo().size() > 0) {
                    payId = infoBean.getInfo().get(0).getId();
                }
                // The first load highlights row 0, which matches the default payId.
                for (int i = 0; i < VipGetActivity4.this.infoBean.getInfo().size(); i++) {
                    if (i == 0) {
                        VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(true);
                    } else {
                        VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(false);
                    }
                }
                adapter.setNewData(VipGetActivity4.this.infoBean.getInfo());
                number.setText(infoBean.getOpen_user().getCount() + "人已开通");
            }

            @Override
            public void over() {

            }

            @Override
            public void success() {
            }
        });

        // The fetched user info is passed to updateUserInfo(data). Users whose is_vip is not "1"
        // get a toast prompt, while VIP users see the renew image on the submit button.
        UI.sleepRun(0, () -> updateUserInfo(new HttpResultContent<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                updateUserInfo(data);
                if (!data.getIs_vip().equals("1")) {
                    ToastUtils.makeToastDown(Utils.getContext(), "您还不是会员，开通VIP解锁所有功能");
                } else {
                    submit.setImageResource(R.mipmap.dianjixufei);
                }
            }
        }));

        // Stores the payment mini program id under Keys.支付小程序ID. getOrder reads it back and
        // refuses to order while it is missing or empty.
        Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
            @Override
            public void success(XcxId data) {
                User.put(Keys.支付小程序ID, data.getX_id());
            }
        });

    }

    @Override
    protected void setListener() {
        // The spinner is hidden at once rather than when the request ends, and then the plans and
        // the mini program id are both reloaded.
        refresh_layout.setOnRefreshListener(() -> {
            refresh_layout.setRefreshing(false);
            Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void success(NewPayListModel infoBean) {
                    text22.setText(infoBean.getInfo().get(0).getPrice() + "");
                    text33.setText(infoBean.getInfo().get(0).getTip1());
                    text55.setText(infoBean.getInfo().get(0).getTip2());
                    text66.setText(infoBean.getInfo().get(0).getContent());

                    // A refresh keeps the previously selected position, not the selected id, and
                    // payId follows it. If the new list is shorter than that index, no item ends
                    // up selected.
                    if (VipGetActivity4.this.infoBean != null) {
                        // Finds the last row flagged as selected in the old list, falling back to
                        // index 0 when none is flagged. For example, if row 2 was selected, a new
                        // list of 4 rows gets row 2 selected and payId from it, while a new list
                        // of 2 rows leaves payId unchanged.
                        int selectIndex = 0;
                        for (int i = 0; i < VipGetActivity4.this.infoBean.getInfo().size(); i++) {
                            if (VipGetActivity4.this.infoBean.getInfo().get(i).isSelect()) {
                                selectIndex = i;
                            }
                        }
                        VipGetActivity4.this.infoBean = infoBean;
                        for (int i = 0; i < infoBean.getInfo().size(); i++) {
                            if (selectIndex == i) {
                                VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(true);
                                payId = infoBean.getInfo().get(i).getId();
                            } else {
                                VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(false);
                            }
                        }
                    } else {
                        // With no earlier list, refresh highlights row 0 like the first load but
                        // does not touch payId.
                        VipGetActivity4.this.infoBean = infoBean;
                        for (int i = 0; i < VipGetActivity4.this.infoBean.getInfo().size(); i++) {
                            if (i == 0) {
                                VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(true);
                            } else {
                                VipGetActivity4.this.infoBean.getInfo().get(i).setSelect(false);
                            }
                        }
                    }
                    adapter.setNewData(VipGetActivity4.this.infoBean.getInfo());
                }

                @Override
                public void over() {

                }

                @Override
                public void success() {
                }
            });

            Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
                @Override
                public void success(XcxId data) {
                    User.put(Keys.支付小程序ID, data.getX_id());
                }
            });
        });

        // Toggles the agreement state and its image: pay_xieyi_check_1 shows the checked state and
        // pay_xieyi_check_2 the unchecked one.
        findViewById(R.id.checkbox).setOnClickListener(view -> {
            if (isCheckBox) {
                checkbox.setImageResource(R.mipmap.pay_xieyi_check_2);
                isCheckBox = false;
            } else {
                checkbox.setImageResource(R.mipmap.pay_xieyi_check_1);
                isCheckBox = true;
            }
        });

        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });

        // Ordering needs the agreement checked; otherwise only a toast is shown.
        findViewById(R.id.submit).setOnClickListener(view -> {
            if (isCheckBox) {
                getOrder(payId);
            } else {
                ToastUtils.makeToast(Utils.getContext(), "请先勾选服务协议后继续购买");
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the current list, so a click that falls outside
                // it does nothing.
                if (infoBean != null && infoBean.getInfo() != null && infoBean.getInfo().size() > position) {
                    // The loop variable shadows the field infoBean only inside the loop body; the
                    // lines after the loop use the field again.
                    for (NewPayListModel.InfoBean infoBean : infoBean.getInfo()) {
                        infoBean.setSelect(false);
                    }
                    infoBean.getInfo().get(position).setSelect(true);
                    payId = infoBean.getInfo().get(position).getId();
                    // Passing the same list to setNewData rebinds every row, so the old highlight
                    // is cleared and the new one drawn.
                    adapter.setNewData(infoBean.getInfo());
                }
            }
        });

        // The two agreement labels open their policy screens.
        findViewById(R.id.text1).setOnClickListener(view -> {
            startActivity(new Intent(this, AppPrivacyPolicy2Activity.class));
        });

        findViewById(R.id.text2).setOnClickListener(view -> {
            startActivity(new Intent(this, AppPrivacyPolicy3Activity.class));
        });

        // View.setOnScrollChangeListener needs API 23, so on older devices the title bar
        // background never fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // Three flags throttle the title fade. isAnimation is true while a fade runs, and
                // the two direction flags record which fade last started. The up flag starts true,
                // so small scrolls near the top at startup do not start a fade-out.
                private boolean isAnimation = false;
                private boolean _isAnimation_down = false;
                private boolean _isAnimation_up = true;

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Past 60 pixels the title fades to opaque and below 60 it fades to
                    // transparent. At exactly 60 nothing changes.
                    if (scrollY > 60) {
                        if (_isAnimation_down) {
                            return;
                        }
                        _isAnimation_down = true;
                        _isAnimation_up = false;
                        // The direction flags are switched before this check, so a fade that a
                        // running one blocks here is not tried again until the scroll crosses back
                        // the other way.
                        if (isAnimation) {
                            return;
                        } else {
                            isAnimation = true;
                        }
                        // 开始执行动画
                        ValueAnimator animator = ValueAnimator.ofArgb(Color.parseColor("#005D67F5"), Color.parseColor("#5D67F5"));
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = (int) animation.getAnimatedValue();
                                title_layout.setBackgroundColor(currentValue);
                                // The lock clears only when a frame reports exactly the final
                                // color, which happens on the last frame.
                                if (currentValue == Color.parseColor("#5D67F5")) {
                                    isAnimation = false;
                                }
                            }
                        });
                        animator.start();
                    } else if (scrollY < 60) {
                        if (_isAnimation_up) {
                            return;
                        }
                        _isAnimation_down = false;
                        _isAnimation_up = true;
                        if (isAnimation) {
                            return;
                        } else {
                            isAnimation = true;
                        }

                        // 开始执行动画
                        ValueAnimator animator = ValueAnimator.ofArgb(Color.parseColor("#5D67F5"), Color.parseColor("#005D67F5"));
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValue = (int) animation.getAnimatedValue();
                                title_layout.setBackgroundColor(currentValue);
                                if (currentValue == Color.parseColor("#005D67F5")) {
                                    isAnimation = false;
                                }
                            }
                        });
                        animator.start();
                    }
                }
            });
        }

    }


    /**
     * Creates a server order for the given plan id, then launches the release build of the mini
     * program. The order's info string is appended as the sendMsg query value as it is, without
     * encoding.
     */
    private void getOrder(String id) {
        if (User.get(Keys.支付小程序ID) != null && !User.get(Keys.支付小程序ID).equals("")) {
            Http.getInstance().getOrderNew(id, new HttpResultContent<WeChatOrder>() {
                @Override
                public void success(WeChatOrder data) {
                    String info = data.getInfo();

                    String appId = AppConfig.WX_APP_ID;
                    // The IWXAPI is built with the app's WeChat app id, and the request names the
                    // mini program by the id stored earlier.
                    IWXAPI api = WXAPIFactory.createWXAPI(VipGetActivity4.this, appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = User.get(Keys.支付小程序ID);
                    req.path = "/pages/pay/index?sendMsg=" + info;
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    api.sendReq(req);
                }
            });
        } else {
            ToastUtils.makeToast(this, "创建订单失败，刷新试试～");
        }
    }

    @Override
    public void finish() {
        // VIP users close at once; everyone else sees PayShortDialog, and the screen closes only
        // when its callback reports type "1". The back button calls finish, so it goes through
        // this check too. super.finish inside the lambda calls the BaseActivity version, which
        // skips this override and its dialog.
        if (getUserInfo() != null && getUserInfo().getIs_vip().equals("1")) {
            super.finish();
        } else {
            new PayShortDialog(this, type -> {
                if (type.equals("1")) {
                    super.finish();
                }
            }).show();
        }
    }

    @Override
    protected void onStart() {
        // Registration is paired with unregister in onStop, so payOver only receives PayOk events
        // while the screen is started.
        super.onStart();
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can change the submit image. After a payment it refetches user
     * info and shows the renew image once is_vip is "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payOver(PayOk payOk) {
        updateUserInfo(new HttpResultContent<UserInfo>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(UserInfo data) {
                updateUserInfo(data);
                if (data.getIs_vip().equals("1")) {
                    submit.setImageResource(R.mipmap.dianjixufei);
                }
            }
        });
    }

    /**
     * Binds each plan row. The content is split into three labels, selection is shown by the check
     * image and background tint, the tip badges are optional, and the price is shown last.
     */
    static class Adapter extends BaseQuickAdapter<NewPayListModel.InfoBean, BaseViewHolder> {

        public Adapter(int layoutResId, @Nullable List<NewPayListModel.InfoBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NewPayListModel.InfoBean item) {
            TextView money = helper.getView(R.id.money);
            TextView mark1 = helper.getView(R.id.mark1);
            TextView mark2 = helper.getView(R.id.mark2);
            TextView text1 = helper.getView(R.id.text1);
            TextView text2 = helper.getView(R.id.text2);
            TextView text3 = helper.getView(R.id.text3);
            ImageView check = helper.getView(R.id.check);
            RelativeLayout back_layout = helper.getView(R.id.back_layout);


            // The content is split on "ss" markers into three labels, e.g. "AssBssC" gives "A",
            // "B", "C"; with more markers the middle keeps the inner ones, so "AssBssCssD" shows
            // "BssC" in text2. Without two markers the whole text goes to the middle label.
            if (item.getContent().lastIndexOf("ss") >= item.getContent().indexOf("ss") + 2) {
                text1.setText(item.getContent().substring(0, item.getContent().indexOf("ss")));
                text2.setText(item.getContent().substring(item.getContent().indexOf("ss") + 2, item.getContent().lastIndexOf("ss")));
                text3.setText(item.getContent().substring(item.getContent().lastIndexOf("ss") + 2));
            } else {
                text1.setText("");
                text2.setText(item.getContent());
                text3.setText("");
            }

            // Selected rows get check_off and a #FFF1CF background. Other rows get check_on and
            // the same color at alpha 00, which is fully transparent.
            if (item.isSelect()) {
                check.setImageResource(R.mipmap.check_off);
                back_layout.setBackgroundColor(Color.parseColor("#FFF1CF"));
            } else {
                check.setImageResource(R.mipmap.check_on);
                back_layout.setBackgroundColor(Color.parseColor("#00FFF1CF"));
            }

            text1.setTextColor(Color.parseColor("#5B5E8C"));
            text2.setTextColor(Color.parseColor("#5B5E8C"));
            text3.setTextColor(Color.parseColor("#5B5E8C"));

            // Each tip badge is hidden when its text is empty and shown otherwise, so recycled
            // rows never keep a stale visibility.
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
            // setFlags replaces all the paint flags, so text2 ends up with only anti-aliasing and
            // strike-through, and the middle label is drawn crossed out.
            text2.getPaint().setAntiAlias(true);
            text2.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

}
