/*
 * Shows a page with a pull-to-refresh container and a link that opens CopyMainFragmentActivity. As
 * in MainFragment, getInstance stores the activity in a static field before the fragment is built.
 * The refresh gesture only stops the spinner. initData posts a message to a main-looper handler
 * two seconds later.
 */
package com.talrito.zhiweibao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseFragment;
import com.talrito.zhiweibao.ui.activity.CopyMainFragmentActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.view.WeatherHView;

public class MainFragmentCopy extends BaseFragment {

    private LinearLayout goto_friend_page;
    private WeatherHView main_weather_view;
    private SwipeRefreshLayout refresh_layout;
    @SuppressLint("StaticFieldLeak")
    private static MainFragmentCopy mainFragmentCopy;
    @SuppressLint("StaticFieldLeak")
    private static MainActivity mActivity;


    public static MainFragmentCopy getInstance(MainActivity mActivity) {
        MainFragmentCopy.mActivity = mActivity;
        return new MainFragmentCopy();
    }

    @Override
    protected int getLayout() {
        return R.layout.main_fragment_copy;
    }

    @Override
    protected void initView() {
        refresh_layout = findViewById(R.id.refresh_layout);
        goto_friend_page = findViewById(R.id.goto_friend_page);
    }

    @Override
    protected void initData() {
        // Message what 0 is delivered after 2000 ms. handleMessage below only defers to Handler's
        // default, which takes no action for it.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void setListener() {
        // The spinner is cleared at once; no data is reloaded on refresh.
        refresh_layout.setOnRefreshListener(()-> {
            refresh_layout.setRefreshing(false);
        });
        goto_friend_page.setOnClickListener( v ->{
            startActivity(new Intent(getActivity(), CopyMainFragmentActivity.class));
        });
    }

    /**
     * The handler is bound to the main looper, so its messages run on the UI thread whichever
     * thread sends them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };
}
