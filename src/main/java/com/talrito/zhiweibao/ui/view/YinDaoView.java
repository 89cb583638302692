package com.talrito.zhiweibao.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手绘灰色背景+透明图层
 */
public class YinDaoView extends View {
    private Paint mPaint;
    private int height, width;

    public YinDaoView(Context context) {
        super(context);
        init();
    }

    public YinDaoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YinDaoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for saveLayer. Both are 0 until the first layout.
        height = getHeight();
        width = getWidth();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setAlpha(255);
    }

    @SuppressLint("DrawAllocation")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Opens an offscreen layer the size of the view. The dimmed layer, with the circle cut
        // out of it, reaches the screen when this layer is restored.
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#80000000"));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawCircle(150, 150, 50, mPaint);
        mPaint.setXfermode(null);
        // Pops back to the count before the layer, which closes it and keeps the parent's saves.
        canvas.restoreToCount(count);
    }

}
