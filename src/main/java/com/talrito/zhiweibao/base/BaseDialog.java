/*
 * Gives every dialog the same setup order: the content view from getLayout(), then a transparent
 * window background and an optional full-screen size, then the three hooks in order. Subclasses
 * supply the layout and the hooks, and Call is a callback a dialog can use to hand a value back
 * when it closes.
 */
package com.talrito.zhiweibao.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without title on a transparent window. onCreate sets getLayout() as the content view,
 * then runs initView, initData and setListener.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Stays false unless the three-argument constructor is used, so the two shorter constructors
     * keep the window's default size.
     */
    private boolean fullScreen;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * fullScreen: the window fills the screen.
     */
    public BaseDialog(@NonNull Context context, int themeResId, boolean fullScreen) {
        super(context, themeResId);
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android rejects window features once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayout());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // The hooks run after the content view exists, so findViewById calls in initView find the
        // layout's views.
        initView();
        initData();
        setListener();
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    public interface Call {
        void close(Object o);
    }
}
