/*
 * Shows a guide overlay: the given view is placed at x and y inside the dialog's FrameLayout, and
 * only a tap on that view's yindao child reports back through the callback.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;

public class YinDaoDialog extends BaseDialog {

    private FrameLayout root_layout;
    private BaseDialog.Call call;
    private View view;
    private float x, y;

    public YinDaoDialog(@NonNull Context context, float x, float y, View view, Call call) {
        super(context, R.style.DialogNotAnimation, true);
        this.call = call;
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    protected void initView() {
        root_layout = findViewById(R.id.root_layout);
        // A tap outside the placed view dismisses without calling back.
        root_layout.setOnClickListener(view->dismiss());
    }

    @Override
    protected void initData() {
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast cuts the coordinates toward zero, so 12.7 becomes a 12-pixel margin. The view
        // must have no parent yet, because addView rejects such a child.
        lp.topMargin=(int)y;
        lp.leftMargin=(int)x;
        root_layout.addView(view, lp);
    }

    @Override
    protected void setListener() {
        // The view must contain a yindao child. The callback receives an empty string before the
        // dialog closes.
        view.findViewById(R.id.yindao).setOnClickListener(view->{
            call.close("");
            dismiss();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.yindao___sos_add_ren;
    }
}
