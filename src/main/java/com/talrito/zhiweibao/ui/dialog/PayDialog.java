/*
 * Payment picker that lets the user choose WeChat Pay or Alipay, requests an order for id, and
 * reports the outcome with call.close("ok") or call.close("no") before dismissing.
 * WechatPayCallback sends the WeChat request through wxapi, and the outcome arrives later as a
 * PayOk event on payOver, but only while the dialog is registered between onStart and onStop.
 * AlipayCallback pays on its own thread and posts the result map to mHandler, which reads it on
 * the thread that built the dialog.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.PayResult;
import com.talrito.zhiweibao.model.eventBus.PayOk;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayDialog extends BaseDialog {

    private ImageView check1;
    private ImageView check2;
    /**
     * 1 means WeChat Pay is selected and 2 means Alipay; it starts at 1, so submitting without
     * tapping a choice uses WeChat Pay.
     */
    private int checkNumber = 1;
    private String id;
    /**
     * Package-private so AlipayCallback can build its PayTask on it.
     */
    Activity activity;
    private Call call;
    /**
     * Set in initData and read by WechatPayCallback when an order returns.
     */
    IWXAPI wxapi;

    public PayDialog(@NonNull Activity activity, String id, Call call) {
        super(activity);
        this.activity = activity;
        this.call = call;
        this.id = id;
    }

    @Override
    protected void initView() {
        check1 = findViewById(R.id.check1);
        check2 = findViewById(R.id.check2);
    }

    @Override
    protected void initData() {
        wxapi = WXAPIFactory.createWXAPI(this.activity, AppConfig.WX_APP_ID);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        findViewById(R.id.submit).setOnClickListener(view -> {
            if (checkNumber == 1) {
                Http.getInstance().getOrder(id, "wxpay", new WechatPayCallback(this));
            } else {
                // The Alipay order type comes from the same "pay_type" preference that
                // AlipayCallback reads, so the order and the string it pays agree.
                Http.getInstance().getOrder(id, SPUtil.getString("pay_type", "alipay2"), new AlipayCallback(this));
            }
        });
        // Each choice swaps the two check images and sets checkNumber; the images only show the
        // state, while the field decides what submit does.
        findViewById(R.id.check_layout1).setOnClickListener(view -> {
            check1.setBackgroundResource(R.mipmap.check_off);
            check2.setBackgroundResource(R.mipmap.pay_no_select);
            checkNumber = 1;
        });
        findViewById(R.id.check_layout2).setOnClickListener(view -> {
            check1.setBackgroundResource(R.mipmap.pay_no_select);
            check2.setBackgroundResource(R.mipmap.check_off);
            checkNumber = 2;
        });
    }
    /**
     * ThreadMode.MAIN delivers this on the UI thread, so the toast and dismiss run there. Any
     * PayOk received while registered is taken as this dialog's answer, and isOK picks "ok" or
     * "no".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payOver(PayOk payOk) {
        if (payOk.isOK()) {
            ToastUtils.makeToast(activity, "微信支付完成");
            call.close("ok");
            dismiss();
        } else {
            ToastUtils.makeToast(activity, "微信支付失败");
            call.close("no");
            dismiss();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so a PayOk posted after onStop is not delivered here.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected int getLayout() {
        return R.layout.pay_dialog_layout;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * handleMessage runs there even though AlipayCallback sends from a worker thread. Only what 0
     * is handled, and any status other than "9000" gives "no".
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.makeToast(activity, "支付宝支付完成");
                    call.close("ok");
                    dismiss();
                } else {
                    ToastUtils.makeToast(activity, "支付宝支付失败");
                    call.close("no");
                    dismiss();
                }
            }
        }
    };

}
