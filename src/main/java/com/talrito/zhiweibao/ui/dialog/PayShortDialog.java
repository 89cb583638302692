/*
 * Plays an animated progress bar with a percent label that rides its end, then offers three exits:
 * close dismisses silently, close_2 dismisses and calls call.close("1"), and submit dismisses and
 * calls call.close("2").
 */
package com.talrito.zhiweibao.ui.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;
import com.talrito.zhiweibao.utils.Utils;

public class PayShortDialog extends BaseDialog {

    private View progress;
    private TextView mark;
    private Call call;

    public PayShortDialog(@NonNull Context context, Call call) {
        super(context);
        this.call = call;
    }

    @Override
    protected void initView() {
        progress = findViewById(R.id.progress);
        mark = findViewById(R.id.mark);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // The bar width runs from 0 to 225 through Utils.dp2px over 1000 ms. At a value of 100 the
        // width becomes dp2px(100) and mark is placed at progress's x plus that width, so the
        // label follows the bar's right edge.
        ValueAnimator barAnimator = ValueAnimator.ofInt(0, 225);
        barAnimator.setDuration(1000);
        barAnimator.addUpdateListener(animation -> {
            int curValue = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.width = Utils.dp2px(curValue);
            mark.setX(progress.getX() + layoutParams.width);
            progress.setLayoutParams(layoutParams);
        });

        // The text runs from 1% to 99% over 1200 ms, so it keeps counting for 200 ms after the bar
        // stops and never shows 100%.
        ValueAnimator percentAnimator = ValueAnimator.ofInt(1, 99);
        percentAnimator.setDuration(1200);
        percentAnimator.addUpdateListener(animation -> {
            int curValue = (int) animation.getAnimatedValue();
            mark.setText(curValue + "%");
        });
        barAnimator.start();
        percentAnimator.start();
    }

    @Override
    protected void setListener() {
        // Only this exit leaves call unused, so the caller gets no notice when the dialog is
        // closed this way.
        findViewById(R.id.close).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.close_2).setOnClickListener(view -> {
            dismiss();
            call.close("1");
        });
        findViewById(R.id.submit).setOnClickListener(view -> {
            dismiss();
            call.close("2");
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__pay_short;
    }

}
