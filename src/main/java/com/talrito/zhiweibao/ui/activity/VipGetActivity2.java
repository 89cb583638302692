/*
 * Shows the VIP purchase page: a three-column grid of pay plans fetched by getNewPayList, a header
 * with the opened-user count and up to ten avatars, and a title bar that fades in and out as the
 * page scrolls. The chosen plan is held in two places that are kept in step: the select flag on
 * the items in infoBean, and payId. Submit passes payId to getOrder, which needs the mini program
 * id that initData and pull-to-refresh save under Keys.支付小程序ID. It then opens a WeChat mini
 * program with the returned order data. A PayOk event, received only between onStart and onStop,
 * reloads the user so the submit image can switch once the user is VIP.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

/**
 * setListener attaches a click listener to adapter, which initData creates, so it depends on
 * initData having run first.
 */
public class VipGetActivity2 extends BaseActivity {

    private RecyclerView list;

    Adapter adapter;
    /**
     * Latest plan list from the server; null until the first getNewPayList success, which the item
     * click handler and the refresh handler both check.
     */
    NewPayListModel infoBean;
    /**
     * Agreement tick state, starting ticked; submit only places an order while it is true.
     */
    private boolean isCheckBox = true;

    private SwipeRefreshLayout refresh_layout;
    private ImageView checkbox, icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10;
    ImageView submit;

    private TextView number;
    private ScrollView scroll_view;
    private RelativeLayout title_layout;

    @Override
    protected int getLayout() {
        setBarColor(0, true);
        return R.layout.activity__vip_get_2;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        refresh_layout = findViewById(R.id.refresh_layout);
        checkbox = findViewById(R.id.checkbox);
        submit = findViewById(R.id.submit);


        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);
        icon4 = findViewById(R.id.icon4);
        icon5 = findViewById(R.id.icon5);
        icon6 = findViewById(R.id.icon6);
        icon7 = findViewById(R.id.icon7);
        icon8 = findViewById(R.id.icon8);
        icon9 = findViewById(R.id.icon9);
        icon10 = findViewById(R.id.icon10);
        number = findViewById(R.id.number);
        title_layout = findViewById(R.id.title_layout);
        scroll_view = findViewById(R.id.scroll_view);
    }

    @Override
    protected void initData() {
        // Starts with no data; each setNewData call later replaces the list and redraws every
        // visible cell.
        adapter = new Adapter(R.layout.item_pay_2_list, null);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
        // The grid sits inside scroll_view, so it neither takes focus nor scrolls on its own, and
        // the outer ScrollView scrolls the whole page.
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>() {
            @Override
            public void success(NewPayListModel model) {
                infoBean = model;
                // payId starts as "", so only the first successful load sets it, to the first
                // plan's id; an empty plan list leaves it "".
                if (payId.equals("")) {
                    if (model.getInfo().size() > 0) {
                        payId = model.getInfo().get(0).getId();
                    }
                }
                // Marks index 0 as the only selected item, which matches the payId chosen above.
                for (int i = 0; i < infoBean.getInfo().size(); i++) {
                    if (i == 0) {
                        infoBean.getInfo().get(i).setSelect(true);
                    } else {
                        infoBean.getInfo().get(i).setSelect(false);
                    }
                }
                adapter.setNewData(infoBean.getInfo());

                // Fewer than nine avatars, or a missing open_user, leaves the count text and all
                // ten avatar views untouched.
                if (model.getOpen_user() != null && model.getOpen_user().getAvatars() != null && model.getOpen_user().getAvatars().size() >= 9) {
                    number.setText(model.getOpen_user().getCount()+"人已开通");
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(0).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon1);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(1).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon2);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(2).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon3);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(3).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon4);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(4).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon5);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(5).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon6);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(6).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon7);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(7).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon8);
                    Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(8).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon9);
                    // the tenth avatar is only present when the list holds more than nine
                    if (model.getOpen_user().getAvatars().size() > 9) {
                        Glide.with(Utils.getContext()).load(model.getOpen_user().getAvatars().get(9).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon10);
                    }
                }

            }

            @Override
            public void over() {
            }

            @Override
            public void success() {
            }
        });

        // Reloads the user; a non-VIP gets a toast, a VIP gets the submit image swapped to
        // R.mipmap.dianjixufei.
        UI.sleepRun(0, () -> updateUserInfo(new HttpResultContent<UserInfo>() {
            @Override
            public void success(UserInfo info) {
                updateUserInfo(info);
                if (!info.getIs_vip().equals("1")) {
                    ToastUtils.makeToastDown(Utils.getContext(), "您还不是会员，开通VIP解锁所有功能");
                } else {
                    submit.setImageResource(R.mipmap.dianjixufei);
                }
            }
        }));
        // getOrder refuses to create an order until this id has been stored, so a failed fetch
        // here blocks buying until a refresh succeeds.
        Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
            @Override
            public void success(XcxId info) {
                User.put(Keys.支付小程序ID, info.getX_id());
            }
        });
    }

    @Override
    protected void setListener() {
        refresh_layout.setOnRefreshListener(() -> {
            // The spinner is hidden at once, not when the requests below return.
            refresh_layout.setRefreshing(false);
            Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>() {
                @Override
                public void success(NewPayListModel model) {

                    // The selection is carried over by position, not by id, and payId follows it.
                    // If the new list is shorter than the old selected index, no item ends up
                    // selected.
                    if (infoBean != null) {
                        // Defaults to 0, so if no old item was selected the first new item becomes
                        // selected; if several were, the last one wins.
                        int i = 0;
                        for (int i1 = 0; i1 < infoBean.getInfo().size(); i1++) {
                            if (infoBean.getInfo().get(i1).isSelect()) {
                                i = i1;
                            }
                        }
                        infoBean = model;
                        for (int i1 = 0; i1 < model.getInfo().size(); i1++) {
                            if (i == i1) {
                                infoBean.getInfo().get(i1).setSelect(true);
                                payId = infoBean.getInfo().get(i1).getId();
                            } else {
                                infoBean.getInfo().get(i1).setSelect(false);
                            }
                        }
                    } else {
                        // No earlier list exists, so the first item is selected, as in initData.
                        infoBean = model;
                        for (int i = 0; i < infoBean.getInfo().size(); i++) {
                            if (i == 0) {
                                infoBean.getInfo().get(i).setSelect(true);
                            } else {
                                infoBean.getInfo().get(i).setSelect(false);
                            }
                        }
                    }
                    adapter.setNewData(infoBean.getInfo());
                }

                @Override
                public void over() {
                }

                @Override
                public void success() {
                }
            });
            // 更新小程序id
            Http.getInstance().getXcxId(new HttpResultContent<XcxId>() {
                @Override
                public void success(XcxId info) {
                    User.put(Keys.支付小程序ID, info.getX_id());
                }
            });
        });
        // Flips the tick image between the two check images and keeps isCheckBox in step.
        findViewById(R.id.checkbox).setOnClickListener(view -> {
            if (isCheckBox == true) {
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

        findViewById(R.id.submit).setOnClickListener(view -> {
            if (isCheckBox) {
                // Orders whichever plan payId names right now, which is the first plan until the
                // user taps another one.
                getOrder(payId);
            } else {
                ToastUtils.makeToast(Utils.getContext(), "请先勾选服务协议后继续购买");
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps whose position is not inside the current list, for example after a
                // refresh returned fewer plans.
                if (infoBean == null || infoBean.getInfo() == null || !(infoBean.getInfo().size() > position)) {
                    return;
                }
                // Clearing every flag before setting one keeps exactly one plan selected, and
                // payId follows it.
                for (NewPayListModel.InfoBean bean : infoBean.getInfo()) {
                    bean.setSelect(false);
                }
                infoBean.getInfo().get(position).setSelect(true);
                payId = infoBean.getInfo().get(position).getId();

                // Passes the same list back so convert runs again and redraws the selected and
                // unselected backgrounds.
                adapter.setNewData(infoBean.getInfo());
            }
        });

        findViewById(R.id.text1).setOnClickListener(view -> {
            startActivity(new Intent(this, AppPrivacyPolicy2Activity.class));
        });
        findViewById(R.id.text2).setOnClickListener(view -> {
            startActivity(new Intent(this, AppPrivacyPolicy3Activity.class));
        });

        // View.setOnScrollChangeListener needs API 23, so on older devices the title bar keeps the
        // color set by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // isAnimation is true while a fade runs; the two direction flags record the last
                // threshold crossing and start as if the page were at the top.
                private boolean isAnimation = false;
                private boolean _isAnimation_down = false;

                private boolean _isAnimation_up = true;

                @Override
                public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
                    // Scrolling past 60 fades the title from fully transparent (alpha 00) to
                    // opaque over 300 ms; exactly 60 triggers nothing.
                    if (y > 60) {
                        if (!_isAnimation_down) {
                            _isAnimation_down = true;
                            _isAnimation_up = false;

                            // If the opposite fade is still running, this fade is skipped, but the
                            // direction flags have already flipped, so nothing runs again until
                            // the next crossing back.
                            if (!isAnimation) {
                                isAnimation = true;
                                ValueAnimator integerValueAnimator = ValueAnimator.ofArgb(Color.parseColor("#005D67F5"), Color.parseColor("#5D67F5"));
                                integerValueAnimator.setEvaluator(new ArgbEvaluator());
                                integerValueAnimator.setDuration(300);
                                integerValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        int currentColor = (int) animator.getAnimatedValue();

                                        title_layout.setBackgroundColor(currentColor);
                                        // The final frame yields exactly the end color, which
                                        // clears isAnimation so the next crossing may animate.
                                        if (currentColor == Color.parseColor("#5D67F5")) {
                                            isAnimation = false;
                                        }
                                    }
                                });
                                integerValueAnimator.start();

                            }
                        }
                    } else if (y < 60) {
                        if (!_isAnimation_up) {
                            _isAnimation_down = false;
                            _isAnimation_up = true;

                            // Going back above 60 runs the reverse fade, from opaque back to fully
                            // transparent, under the same single-animation rule.
                            if (!isAnimation) {
                                isAnimation = true;
                                ValueAnimator integerValueAnimator = ValueAnimator.ofArgb(Color.parseColor("#5D67F5"), Color.parseColor("#005D67F5"));
                                integerValueAnimator.setEvaluator(new ArgbEvaluator());
                                integerValueAnimator.setDuration(300);
                                integerValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        int currentColor = (int) animator.getAnimatedValue();

                                        title_layout.setBackgroundColor(currentColor);
                                        if (currentColor == Color.parseColor("#005D67F5")) {
                                            isAnimation = false;
                                        }
                                    }
                                });
                                integerValueAnimator.start();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty until the first plan load or an item tap; read by submit and passed to getOrder.
     */
    protected String payId = "";

    /**
     * Needs the stored mini program id; without it the method shows a toast and makes no request.
     */
    private void getOrder(String payId) {
        if (User.get(Keys.支付小程序ID) == null || User.get(Keys.支付小程序ID).equals("")) {
            ToastUtils.makeToast(this, "创建订单失败，刷新试试～");
        } else {
            Http.getInstance().getOrderNew(payId, new HttpResultContent<WeChatOrder>() {
                @Override
                public void success(WeChatOrder info) {
                    // The order data from getOrderNew is passed to the mini program page
                    // unchanged, as the sendMsg query value.
                    String sendMsg = info.getInfo();
                    String ID = AppConfig.WX_APP_ID;
                    // The handle uses the app's WeChat app id, while userName below targets the
                    // mini program id saved earlier.
                    IWXAPI api = WXAPIFactory.createWXAPI(VipGetActivity2.this, ID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    //这里的原始ID是你小程序的原始ID，（微信分配的）
                    req.userName = User.get(Keys.支付小程序ID);
                    req.path = "/pages/pay/index?sendMsg=" + sendMsg;
                    // Opens the released build of the mini program.
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    api.sendReq(req);
                }
            });
        }
    }

    @Override
    public void finish() {
        // A VIP closes at once. Anyone else, including a user whose info has not loaded, first
        // sees PayShortDialog, and the page closes only if its callback returns "1".
        if (getUserInfo() != null && getUserInfo().getIs_vip().equals("1")) {
            super.finish();
            return;
        }
        new PayShortDialog(this, o -> {
            if (o.equals("1")) {
                super.finish();
            }
        }).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means payOver only gets PayOk events while
        // the page is visible.
        EventBus.getDefault().register(this);// 注册
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);// 注销
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payOver(PayOk payOk) {

        updateUserInfo(new HttpResultContent<UserInfo>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void success(UserInfo info) {
                updateUserInfo(info);
                if (info.getIs_vip().equals("1")) {
                    submit.setImageResource(R.mipmap.dianjixufei);
                }
            }
        });
    }

    /**
     * Binds one plan cell: the time, mark and price texts, plus an optional struck-through
     * original price split out of the content.
     */
    static class Adapter extends BaseQuickAdapter<NewPayListModel.InfoBean, BaseViewHolder> {
        public Adapter(int layoutResId, @Nullable List<NewPayListModel.InfoBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NewPayListModel.InfoBean item) {
            // Each cell is 0.4 times Utils.getWidth() tall; for a width of 1080 that gives (int)
            // 432.0 = 432.
            helper.getView(R.id.layout).getLayoutParams().height = (int) (Utils.getWidth() * 0.4);
            TextView time = helper.getView(R.id.time);
            TextView money = helper.getView(R.id.money);
            TextView money2_start = helper.getView(R.id.money2_start);
            TextView money2 = helper.getView(R.id.money2);
            TextView money2_end = helper.getView(R.id.money2_end);
            TextView mark = helper.getView(R.id.mark);
            ImageView back_img = helper.getView(R.id.back_img);
            // Content may carry two "ss" markers that split it into three parts. For example, "was
            // ss30ss now" puts "was " before, "30" between the first and last marker (struck
            // through), and " now" after. Without two markers, the whole text goes in the middle
            // view, not struck through, and the outer two are cleared.
            if (item.getContent().lastIndexOf("ss") >= item.getContent().indexOf("ss") + 2) {
                money2_start.setText(item.getContent().substring(0, item.getContent().indexOf("ss")));
                money2.setText(item.getContent().substring(item.getContent().indexOf("ss") + 2, item.getContent().lastIndexOf("ss")));
                money2_end.setText(item.getContent().substring(item.getContent().lastIndexOf("ss") + 2));
                money2.getPaint().setAntiAlias(true);
                // setFlags replaces every paint flag with strike-through plus anti-alias, so the
                // preceding setAntiAlias is kept by the second flag.
                money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                money2_start.setText("");
                money2.setText(item.getContent());
                // Cells are recycled, so the strike-through set for an earlier item must be
                // cleared when this item has no markers.
                money2.getPaint().setStrikeThruText(false);
                money2_end.setText("");
            }

            // Selected cells get the first background with white text at 0x80 alpha, about half
            // opaque; other cells get the second background with half-opaque black text.
            if (item.isSelect()) {
                back_img.setBackgroundResource(R.mipmap.pay_item_back_1);
                money2_start.setTextColor(Color.parseColor("#80FFFFFF"));
                money2.setTextColor(Color.parseColor("#80FFFFFF"));
                money2_end.setTextColor(Color.parseColor("#80FFFFFF"));
            } else {
                back_img.setBackgroundResource(R.mipmap.pay_item_back_2);
                money2_start.setTextColor(Color.parseColor("#80000000"));
                money2.setTextColor(Color.parseColor("#80000000"));
                money2_end.setTextColor(Color.parseColor("#80000000"));
            }

            time.setText(item.getTip1());
            mark.setText(item.getTip2());
            money.setText(item.getPrice());
        }
    }

}
