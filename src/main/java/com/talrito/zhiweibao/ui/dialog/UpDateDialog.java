/*
 * Update prompt whose update button opens url in whatever app handles ACTION_VIEW. No listener
 * here closes it, and onKeyDown returning false keeps the back key from cancelling it.
 */
package com.talrito.zhiweibao.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseDialog;

public class UpDateDialog extends BaseDialog {

    private String url;
    private Activity activity;
    private TextView update;

    public UpDateDialog(@NonNull Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void initView() {
        update = findViewById(R.id.update);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after launching the view intent, so the prompt is still
                // there when the user returns.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returning false for every key skips Dialog's own key handling, which is where the back key
     * would start a cancel.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return false;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayout() {
        return R.layout.update_layout;
    }

}
