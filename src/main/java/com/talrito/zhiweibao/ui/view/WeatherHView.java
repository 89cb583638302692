/*
 * Draws a horizontal strip of hourly entries, one itemWidth-wide column per WeatherHModel in data.
 * Each column is painted from the bottom up: a time label, a colour-coded badge with the level
 * text, then a curve segment and a point marker whose height comes from du. onWindowFocusChanged
 * widens the layout to fit every column and sets duMin from the measured height. onDraw relies on
 * that value, so anything drawn before focus arrives places its points with duMin 0.
 */
package com.talrito.zhiweibao.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 *  每小时空气质量--折线表示温度
 * */
public class WeatherHView extends View {
    /**
     * Scale base for the curve: each point sits at y = duMin / 40 * du, measured from the top.
     */
    private float duMin = 0;
    private float duMax = 0;

    /**
     * Horizontal pixels per entry; sets both column spacing and the total width requested in
     * onWindowFocusChanged.
     */
    private float itemWidth = 100;
    private float timeTextSize = 20;
    private float timeTextStrokeWidth = 4;
    private float levelTextSize = 22;
    private float levelTextStrokeWidth = 6;
    private Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Badge fill, recoloured per entry in onDraw; a level other than 1 to 3 keeps the colour left
     * by an earlier entry or by init.
     */
    private Paint levelTextPaintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint levelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeatherHView(Context context) {
        super(context);
        init();
    }

    public WeatherHView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherHView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private List<WeatherHModel> data = new ArrayList<>();

    private void init() {
        timePaint.setColor(Color.parseColor("#222222"));
        timePaint.setTextSize(timeTextSize);
        timePaint.setStrokeWidth(timeTextStrokeWidth);

        levelTextPaintBack.setColor(Color.parseColor("#222222"));

        levelTextPaint.setColor(Color.parseColor("#FFFFFF"));
        levelTextPaint.setTextSize(levelTextSize);
        levelTextPaint.setStrokeWidth(levelTextStrokeWidth);

        curvePaint.setColor(Color.parseColor("#1B81FF"));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2);

        pointPaint.setColor(Color.parseColor("#1B81FF"));
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(6);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 24 entries give 2400 px, so the strip can extend past the screen; requestLayout applies
        // the new width.
        getLayoutParams().width = (int) (itemWidth * data.size());
        requestLayout();
        // Uses the height at focus time: a 320 px tall view gives duMin 200, so du 20 puts a point
        // at y = 200 / 40 * 20 = 100.
        duMin = getHeight() - 120;
        duMax = 50;
    }

    public void updateUI() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            canvas.drawText(data.get(i).time, itemWidth * i, getHeight() - 40, timePaint);

            switch (data.get(i).level) {
                case "1":
                    levelTextPaintBack.setColor(Color.parseColor("#00D372"));
                    break;
                case "2":
                    levelTextPaintBack.setColor(Color.parseColor("#FFB400"));
                    break;
                case "3":
                    levelTextPaintBack.setColor(Color.parseColor("#FF4C4C"));
                    break;
            }

            // The float drawRoundRect overload needs Lollipop, so older devices skip the badge and
            // point marker but still draw text and curve. The badge is 45 px wide and spans 70 to
            // 100 px above the bottom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                canvas.drawRoundRect(4f + itemWidth * i, getHeight() - 100, 49f + itemWidth * i, getHeight() - 70, 5, 5, levelTextPaintBack);
            // A baseline 77 px above the bottom puts the text inside the badge, 15 px from the
            // column edge.
            canvas.drawText(data.get(i).levelText, itemWidth * i + 15, getHeight() - 77, levelTextPaint);
            // 当前点到下一个点之间画三次贝塞尔曲线
            Path path = new Path();
            path.moveTo(itemWidth * i + 25, duMin / 40 * data.get(i).du);
            // The last entry has no next point, so its path holds only a moveTo and draws nothing.
            // Control points sit 40 px in from each end at the endpoints' own heights, so each
            // segment leaves and arrives level and neighbours join smoothly.
            if (i < data.size() - 1)
                path.cubicTo(
                        itemWidth * i + 25 + 40,
                        duMin / 40 * data.get(i).du,
                        itemWidth * i + 25 + itemWidth - 40,
                        duMin / 40 * data.get(i + 1).du,
                        itemWidth * i + itemWidth + 25,
                        duMin / 40 * data.get(i + 1).du
                );
            canvas.drawPath(path, curvePaint);

            // Marks the point with a 6 px square centred on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                canvas.drawRoundRect(22f + itemWidth * i, duMin / 40 * data.get(i).du - 3, 28f + itemWidth * i, duMin / 40 * data.get(i).du + 3, 3, 3, pointPaint);

        }
    }
}
