/*
 * Shows a three-tab usage guide whose page title is "教你使用" followed by AppConfig.APP_NAME.
 * getLayout makes the status bar transparent, initView caches the tab labels, the underline views
 * and the image view, and initData shows the first guide image. Each tab click in setListener
 * recolors the labels, leaves only that tab's underline visible, and decodes that tab's image.
 * setImageViewWideHigh stretches each image to the full screen width. The back button closes the
 * page and the title image triggers a WeChat share with an empty string.
 */
package com.talrito.zhiweibao.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.wxapi.WeChat;

/**
 * 使用说明
 */
public class UseActivity extends BaseActivity {
    private TextView text1, text2, text3,appname;
    private View view1, view2, view3;
    private ImageView use_img;

    @Override
    protected int getLayout() {
        // Status bar styling is applied here, just before the layout id is handed back to
        // BaseActivity.
        setBarColor(Color.TRANSPARENT, true);
        StatusBarUtil.setStatusBarMode(this, true, R.color.black);
        return R.layout.activity_use;
    }

    @Override
    protected void initView() {
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        use_img = findViewById(R.id.use_img);
        appname = findViewById(R.id.appname);
    }

    @Override
    protected void initData() {
        // The first image is shown on entry, matching the select_1 tab.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.use_img_1);
        setImageViewWideHigh(use_img,bitmap);
        appname.setText("教你使用"+ AppConfig.APP_NAME);
    }

    @Override
    protected void setListener() {
         findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.use_activity_title_img).setOnClickListener(v->{
            //微信分享
            WeChat.getInstance().sendToShare("");
        });
        // The three tab listeners share one rule: the chosen label turns #4753FF with its
        // underline visible, and the other two turn #666666. INVISIBLE rather than GONE keeps the
        // space of the hidden underlines, so the tab row does not shift.
        findViewById(R.id.select_1).setOnClickListener(v -> {
            text1.setTextColor(Color.parseColor("#4753FF"));
            view1.setVisibility(View.VISIBLE);
            view1.setBackgroundColor(Color.parseColor("#4753FF"));
            text2.setTextColor(Color.parseColor("#666666"));
            view2.setVisibility(View.INVISIBLE);
            text3.setTextColor(Color.parseColor("#666666"));
            view3.setVisibility(View.INVISIBLE);
            // The bitmap is decoded again on every tap; nothing is cached between tab switches.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.use_img_1);
            setImageViewWideHigh(use_img,bitmap);
        });
        findViewById(R.id.select_2).setOnClickListener(v -> {
            text2.setTextColor(Color.parseColor("#4753FF"));
            view2.setVisibility(View.VISIBLE);
            view2.setBackgroundColor(Color.parseColor("#4753FF"));
            text1.setTextColor(Color.parseColor("#666666"));
            view1.setVisibility(View.INVISIBLE);
            text3.setTextColor(Color.parseColor("#666666"));
            view3.setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.use_img_2);
            setImageViewWideHigh(use_img,bitmap);
        });
        findViewById(R.id.select_3).setOnClickListener(v -> {
            text3.setTextColor(Color.parseColor("#4753FF"));
            view3.setVisibility(View.VISIBLE);
            view3.setBackgroundColor(Color.parseColor("#4753FF"));
            text2.setTextColor(Color.parseColor("#666666"));
            view2.setVisibility(View.INVISIBLE);
            text1.setTextColor(Color.parseColor("#666666"));
            view1.setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.use_img_3);
            setImageViewWideHigh(use_img,bitmap);
        });
    }

    /**
     * Sizes the view to the bitmap's aspect ratio at full screen width. The height is width times
     * the height-to-width ratio, truncated by the int cast. For example, a 750×1500 image on a
     * 1080-pixel-wide screen gives a ratio of 2.0 and a view of 1080×2160. The bitmap must be
     * non-null, and BitmapFactory.decodeResource returns null when it cannot decode.
     */
    public void setImageViewWideHigh(ImageView imageView, Bitmap bitmap) {
        // 获取ImageView的布局参数
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // 获取图片的高宽比
        float whRatio = bitmap.getHeight() / (float) bitmap.getWidth();
        // 获取手机屏幕的宽度
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // 根据图片在手机屏幕的满宽设置图片的满宽，图片高度自适应
        params.width = screenWidth;
        params.height = (int) (whRatio*screenWidth);
        // The view already has the image's proportions, so CENTER_CROP trims at most a rounding
        // pixel.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        // The view takes the new width and height only once the params are set again.
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }
}
