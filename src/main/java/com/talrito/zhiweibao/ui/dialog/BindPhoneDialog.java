/*
 * Binds a phone number through SMS verification. The code button validates the number and requests
 * a code, then starts a 60-second countdown on the button. Submit sends the phone and code to
 * Http.phoneLogin. On success the returned uid is saved with SPUtil, device identifiers may be
 * reported, and the caller is notified through Call.close. The timer field also serves as the
 * guard against resending during a countdown, and it is cleared when the countdown finishes or the
 * dialog is dismissed.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.base.HttpResultNullDate;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UpDate;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

public class BindPhoneDialog extends BaseDialog {
    private TextView check_code_btn;
    Call call;
    private EditText phone;
    private EditText code;
    /**
     * Non-null only while a countdown runs, and sendTel checks it before it requests a code.
     */
    private CountDownTimer timer;

    public BindPhoneDialog(@NonNull Context context, Call call) {
        super(context);
        this.call = call;
    }

    @Override
    protected void initView() {
        check_code_btn=findViewById(R.id.check_code_btn);
        phone=findViewById(R.id.share_code);
        code=findViewById(R.id.nick_name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.close_img).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.check_code_btn).setOnClickListener(v->{
            // The stripped length must be 11 before a code is requested; otherwise a wrong-number
            // toast is shown.
            if(phone.getText().toString().replaceAll(" ","").length()!=11){
                ToastUtils.makeToast(getContext(),"手机号错误");
                return;
            }
            sendTel();
        });
        findViewById(R.id.submit).setOnClickListener(v->{
            // phone is the layout's share_code box, code its nick_name box (6-digit SMS code)
            if(phone.getText().toString().replaceAll(" ","").length()!=11){
                return;
            }else if(code.getText().toString().replaceAll(" ","").length()!=6){
                return;
            }
            Http.getInstance().phoneLogin(phone.getText().toString().replaceAll(" ",""),
                    code.getText().toString().replaceAll(" ",""),
                    new HttpResult<InitApp>() {
                @Override
                public void success(InitApp initApp) {
                    ToastUtils.makeToast(getContext(),"绑定成功");
                    // Stores the returned uid under Constant.uid. The IMEI report runs only when
                    // AppConfig.isReportImei is set, sends stored values that default to empty
                    // strings, and ignores its result.
                    SPUtil.put(Constant.uid,initApp.getUid());
                    if (AppConfig.isReportImei)
                        Http.getInstance().reportIMEI(SPUtil.getString("imei",""),
                                SPUtil.getString("oaid", ""),
                                SPUtil.getString("mac", ""),
                                SPUtil.getString("androidid", ""),
                                new HttpResultNullDate<SwModel>() {
                            @Override
                            public void success() {
                            }
                        });
                    // The caller is notified before the dialog dismisses.
                    call.close("");
                    dismiss();
                }

                @Override
                public void over() {
                }

                @Override
                public void success() {
                }
            });
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling stops further ticks from writing to the button, and setting the field to null
        // resets the resend guard.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    private void sendTel() {
        if (timer == null) {
            Http.getInstance().getPhoneCheckCode(phone.getText().toString().replaceAll(" ",""), new HttpResultNullDate<UpDate>() {
                @Override
                public void success() {
                    // Checked again inside the callback, so two successful requests made before
                    // any countdown starts still produce only one timer.
                    if (timer == null) {
                        timer = new CountDownTimer(60000, 1000) {
                            // This counter is independent of millisUntilFinished: the first tick
                            // shows "60s", the next "59s", and so on.
                            int time = 60;

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                check_code_btn.setText(time + "s");
                                time--;
                            }

                            @Override
                            public void onFinish() {
                                check_code_btn.setText("重新发送");
                                // Setting the field to null lets sendTel run again once the button
                                // shows the resend text.
                                timer = null;
                            }
                        }.start();
                    }
                }
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.bind_phone_dialog;
    }
}
