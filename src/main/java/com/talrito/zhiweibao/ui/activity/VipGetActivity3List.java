/*
 * Shows a list of paid membership plans and lets the user pick one, agree to the service terms and
 * pay through a WeChat mini program. Plans come from getNewPayList. The adapter draws each plan
 * from its InfoBean, and the item's select flag marks the choice. payId holds the chosen plan's id
 * and is what submit sends to getOrder. The mini program id is fetched by getXcxId and stored in
 * User under Keys.支付小程序ID, and getOrder refuses to run until it is there. A PayOk event, and the
 * closing dialog in finish, both depend on the user's VIP flag.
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
import com.talrito.zhiweibao.model.NewPayListModel.InfoBean;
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

public class VipGetActivity3List extends BaseActivity
{

	ImageView submit;
	private ImageView checkbox;
	/**
	 * Tracks whether the service agreement is ticked; it starts true, so a first tap on submit
	 * pays at once unless the user unticks it.
	 */
	private boolean isCheckBox = true;
	Adapter adapter;
	private SwipeRefreshLayout refresh_layout;
	/**
	 * Last plan list received; the item click handler and the refresh merge read and change its
	 * select flags, and the adapter shows the same list.
	 */
	NewPayListModel infoBean;
	private RecyclerView list;
	private RelativeLayout title_layout;
	private ScrollView scroll_view;

	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	private ImageView icon5;
	private ImageView icon6;
	private ImageView icon7;
	private ImageView icon8;
	private ImageView icon9;
	private ImageView icon10;
	private TextView number;
	
	@Override
	protected int getLayout()
	{
		setBarColor(0,true);
		return R.layout.activity__vip_get_2_list;
	}

	@Override
	protected void initView()
	{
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
	protected void initData()
	{
		// Starts with no data; rows appear only when the first getNewPayList call succeeds and
		// setNewData is called.
		adapter = new Adapter(R.layout.item_pay_3_list, null);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		// The list sits inside scroll_view, so nested scrolling is turned off to let the outer
		// ScrollView do all the scrolling and drive the title fade set up in setListener.
		list.setFocusable(false);
		list.setHasFixedSize(true);
		list.setNestedScrollingEnabled(false);


		Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>()
		{
			@Override
			public void success(NewPayListModel data)
			{
				infoBean = data;
				// payId is set to the first plan only while it is still empty, but the select
				// flags below are always reset so that index 0 is highlighted.
				if(payId.equals("") && data.getInfo().size()>0) {
					payId = data.getInfo().get(0).getId();
				}
				for(int i=0; i< infoBean.getInfo().size(); i++){
					if(i==0)
						infoBean.getInfo().get(i).setSelect(true);
					else
						infoBean.getInfo().get(i).setSelect(false);
				}

				adapter.setNewData(infoBean.getInfo());


				// Fills the ten avatar slots from indexes 0 to 9 of the open-user avatar list,
				// each cropped to a circle.
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(0).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon1);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(1).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon2);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(2).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon3);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(3).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon4);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(4).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon5);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(5).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon6);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(6).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon7);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(7).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon8);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(8).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon9);
				Glide.with(Utils.getContext()).load(data.getOpen_user().getAvatars().get(9).getAvatar()).apply(new RequestOptions().circleCrop()).into(icon10);
				// Shows the open-user count followed by a fixed text suffix.
				number.setText(data.getOpen_user().getCount()+"人已开通");
			}

			@Override
			public void over()
			{
			}

			@Override
			public void success()
			{
			}
		});

		// The user-info update is handed to UI.sleepRun with a zero delay; a VIP user gets the
		// renewal image on submit, and anyone else sees a toast.
		UI.sleepRun(0, new Runnable()
		{
			@Override
			public void run()
			{

				VipGetActivity3List.this.updateUserInfo(new HttpResultContent<UserInfo>()
				{
					@Override
					public void success(UserInfo data)
					{
						VipGetActivity3List.this.updateUserInfo(data);

						if(data.getIs_vip().equals("1")) {
							VipGetActivity3List.this.submit.setImageResource(R.mipmap.dianjixufei);
						}else {
							ToastUtils.makeToastDown(Utils.getContext(),"您还不是会员，开通VIP解锁所有功能");
						}
					}
				});
			}
		});


		// Stores the mini program id that getOrder later needs; if this call fails, submit shows
		// the order-failed toast instead of paying.
		Http.getInstance().getXcxId(new HttpResultContent<XcxId>()
		{
			@Override
			public void success(XcxId data)
			{
				User.put(Keys.支付小程序ID, data.getX_id());
			}
		});

	}


	@Override
	protected void setListener()
	{
		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The spinner is hidden at once, before the reload returns, so it never waits for
				// the network.
				refresh_layout.setRefreshing(false);


				Http.getInstance().getNewPayList(new HttpResult<NewPayListModel>()
				{
					@Override
					public void success(NewPayListModel data)
					{
						// On refresh, the selected index is carried over to the new list by
						// position, not by id, and payId follows it. If the new list is shorter
						// than that index, no item ends up selected.
						if(infoBean != null) {

							// keep the previously selected position
							int select = 0;
							// If several items were flagged, the last one wins; if none was,
							// select stays 0.
							for(int i=0; i< infoBean.getInfo().size(); i++){
								if(infoBean.getInfo().get(i).isSelect()){
									select = i;
								}
							}

							infoBean = data;
							// Example: the old list had 3 plans with index 2 chosen and the new
							// list has 2; the loop never reaches index 2, so nothing is selected
							// and payId keeps its old id.
							for(int i=0; i< data.getInfo().size(); i++){
								if(select == i) {
									infoBean.getInfo().get(i).setSelect(true);
									payId = infoBean.getInfo().get(i).getId();
								} else
									infoBean.getInfo().get(i).setSelect(false);
							}

						}else {
							infoBean = data;
							for(int i=0; i< infoBean.getInfo().size(); i++){
								if(i==0)
									infoBean.getInfo().get(i).setSelect(true);
								else
									infoBean.getInfo().get(i).setSelect(false);
							}

						}
						adapter.setNewData(infoBean.getInfo());

					}

					@Override
					public void over()
					{
					}

					@Override
					public void success()
					{
					}
				});




				Http.getInstance().getXcxId(new HttpResultContent<XcxId>()
				{
					@Override
					public void success(XcxId data)
					{
						User.put(Keys.支付小程序ID, data.getX_id());
					}
				});
			}
		});


		// Each tap flips isCheckBox and swaps the image between check_2 (unticked) and check_1
		// (ticked).
		findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(isCheckBox)
				{
					checkbox.setImageResource(R.mipmap.pay_xieyi_check_2);
					isCheckBox = false;
				} else
				{
					checkbox.setImageResource(R.mipmap.pay_xieyi_check_1);
					isCheckBox = true;
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});


		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The order uses whatever payId holds at the moment of the tap: the first plan by
				// default, or the last plan clicked.
				if(isCheckBox) {
					getOrder(payId);
				}
				else{
					ToastUtils.makeToast(Utils.getContext(), "请先勾选服务协议后继续购买");
				}
			}
		});


		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				// Guards against clicks before any data has arrived, or for a position outside the
				// current list.
				if(infoBean == null || infoBean.getInfo() == null || infoBean.getInfo().size() <= position)
					return;

				// Clears every flag before setting one, so exactly one plan is selected after a
				// click; setNewData then redraws all rows.
				for(InfoBean bean : infoBean.getInfo()){
					bean.setSelect(false);
				}

				infoBean.getInfo().get(position).setSelect(true);
				payId = infoBean.getInfo().get(position).getId();
				adapter.setNewData(infoBean.getInfo());
			}
		});

		findViewById(R.id.text1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(VipGetActivity3List.this, AppPrivacyPolicy2Activity.class));
			}
		});

		findViewById(R.id.text2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(VipGetActivity3List.this, AppPrivacyPolicy3Activity.class));
			}
		});


		// View.OnScrollChangeListener exists only from API 23, so on older devices the title bar
		// keeps its first background and never fades.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener()
			{
				// _isAnimation_down means the bar is opaque or fading in, and _isAnimation_up
				// means it is transparent or fading out; the start values match the clear bar
				// shown at the top. isAnimation is true while a fade runs.
				private boolean _isAnimation_down = false;
				private boolean _isAnimation_up = true;
				private boolean isAnimation = false;
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
				{
					// The two flags make each fade start only once per crossing of the 60 px
					// threshold, not once per scroll event; a scrollY of exactly 60 changes
					// nothing.
					if (scrollY > 60){
						if (_isAnimation_down) return;
						_isAnimation_down = true;
						_isAnimation_up = false;
						if(isAnimation){
							return;
						}
						isAnimation = true;
						// Fades from the same blue with zero alpha to fully opaque over 300 ms.
						ValueAnimator va = ValueAnimator.ofArgb(Color.parseColor("#005D67F5"), Color.parseColor("#5D67F5"));
						va.setEvaluator(new ArgbEvaluator());
						va.setDuration(300);
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
								int color = (int) animation.getAnimatedValue();
								title_layout.setBackgroundColor(color);
								// isAnimation is cleared only when the last frame gives exactly
								// the end color, which then allows the next fade to start.
								if(color == Color.parseColor("#5D67F5")){
									isAnimation = false;
								}
							}
						});
						va.start();

					}else if (scrollY < 60){
						if (_isAnimation_up) return;
						_isAnimation_down = false;
						_isAnimation_up = true;


						if(isAnimation){
							return;
						}
						isAnimation = true;
						// The reverse fade, from opaque blue back to fully transparent over the
						// same 300 ms.
						ValueAnimator va = ValueAnimator.ofArgb(Color.parseColor("#5D67F5"), Color.parseColor("#005D67F5"));
						va.setEvaluator(new ArgbEvaluator());
						va.setDuration(300);
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
								int color = (int) animation.getAnimatedValue();
								title_layout.setBackgroundColor(color);
								if(color == Color.parseColor("#005D67F5")){
									isAnimation = false;
								}
							}
						});
						va.start();
					}
				}
			});
		}




	}

	/**
	 * Id of the chosen plan, sent to getOrderNew; empty until the first plan list loads.
	 */
	protected String payId = "";
	private void getOrder(String payId)
	{
		// Without the stored mini program id no order is created, and the user is told to refresh,
		// which fetches the id again.
		if(User.get(Keys.支付小程序ID) == null || User.get(Keys.支付小程序ID).equals("")){
			ToastUtils.makeToast(this, "创建订单失败，刷新试试～");
			return;
		}

		Http.getInstance().getOrderNew(payId, new HttpResultContent<WeChatOrder>()
		{
			@Override
			public void success(WeChatOrder data)
			{

				final String path = data.getInfo();
				final String APP_ID =  AppConfig.WX_APP_ID;

				IWXAPI msgApi = WXAPIFactory.createWXAPI(VipGetActivity3List.this, APP_ID);
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = User.get(Keys.支付小程序ID);
				// The order info returned by the server goes to the mini program's pay page as the
				// sendMsg query value.
				req.path = "/pages/pay/index?sendMsg="+path;
				req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
				msgApi.sendReq(req);

			}
		});

	}


	@Override
	public void finish()
	{
		// The back button and every other finish call come here; a user with no info, or who is
		// not a VIP, first sees PayShortDialog, and the screen closes only if the dialog reports
		// "1".
		if(getUserInfo() == null || !getUserInfo().getIs_vip().equals("1")){
			new PayShortDialog(VipGetActivity3List.this, o -> {
				if(o.equals("1")) {
					VipGetActivity3List.super.finish();
				}
			}).show();
			return;
		}
		super.finish();
	}


	/**
	 * Binds one plan row: splits the price text, shows the selected state and hides empty tip
	 * labels.
	 */
	static class Adapter extends BaseQuickAdapter<InfoBean,BaseViewHolder>
	{
		public Adapter(int layoutResId, @Nullable List<InfoBean> data)
		{
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, InfoBean item)
		{
			TextView money = helper.getView(R.id.money);
			TextView mark1 = helper.getView(R.id.mark1);
			TextView mark2 = helper.getView(R.id.mark2);
			TextView text1 = helper.getView(R.id.text1);
			TextView text2 = helper.getView(R.id.text2);
			TextView text3 = helper.getView(R.id.text3);
			ImageView check = helper.getView(R.id.check);
			RelativeLayout back_layout = helper.getView(R.id.back_layout);

			// content is split by two "ss" into three parts; the middle one is struck through
			if(item.getContent().lastIndexOf("ss") >= item.getContent().indexOf("ss") + 2){
				text1.setText(item.getContent().substring(0, item.getContent().indexOf("ss")));
				text2.setText(item.getContent().substring(item.getContent().indexOf("ss")+2, item.getContent().lastIndexOf("ss")));
				text3.setText(item.getContent().substring(item.getContent().lastIndexOf("ss")+2));
				text2.getPaint().setAntiAlias(true);
				text2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}else{
				text1.setText("");
				text2.setText(item.getContent());
				text2.getPaint().setStrikeThruText(false);
				text3.setText("");
			}


			// A selected row uses the check_off image and a cream background; an unselected one
			// gets the same color with zero alpha.
			if(item.isSelect()){
				check.setImageResource(R.mipmap.check_off);
				back_layout.setBackgroundColor(Color.parseColor("#FFF1CF"));
			}else{
				check.setImageResource(R.mipmap.check_on);
				back_layout.setBackgroundColor(Color.parseColor("#00FFF1CF"));
			}

			text1.setTextColor(Color.parseColor("#5B5E8C"));
			text2.setTextColor(Color.parseColor("#5B5E8C"));
			text3.setTextColor(Color.parseColor("#5B5E8C"));

			// A tip label is hidden when its text is empty; getTip1 and getTip2 must not be null,
			// or equals throws.
			if(item.getTip1().equals("")){
				mark1.setVisibility(View.GONE);
			}else{
				mark1.setVisibility(View.VISIBLE);
			}
			mark1.setText(item.getTip1());

			if(item.getTip2().equals("")){
				mark2.setVisibility(View.GONE);
			}else{
				mark2.setVisibility(View.VISIBLE);
			}
			mark2.setText(item.getTip2());


			money.setText(item.getPrice());

		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Subscribing only between onStart and onStop means payOver runs only while this screen is
		// visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * After a PayOk event, user info is reloaded on the main thread, and a user who is now a VIP
	 * gets the renewal image on submit.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void payOver(PayOk event)
	{
		updateUserInfo(new HttpResultContent<UserInfo>()
		{
			@SuppressLint("SetTextI18n")
			@Override
			public void success(UserInfo data)
			{
				VipGetActivity3List.this.updateUserInfo(data);

				if(data.getIs_vip().equals("1")) {
					VipGetActivity3List.this.submit.setImageResource(R.mipmap.dianjixufei);
				}
			}
		});
	}

}
