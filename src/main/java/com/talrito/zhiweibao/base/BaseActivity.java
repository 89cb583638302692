package com.talrito.zhiweibao.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.UserInfo;

/**
 * onCreate sets getLayout() as the content view, then runs initView, initData and setListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Bundle savedInstanceState;
    /**
     * The user info last loaded, shared by every screen; null until the first load.
     */
    private static UserInfo userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(getLayout());
        initView();
        initData();
        setListener();
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * Colours the status bar; immersive lays the content out behind it.
     */
    protected void setBarColor(int color, boolean immersive) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (immersive) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void updateUserInfo(UserInfo info) {
        userInfo = info;
    }

    /**
     * Loads the user info from the server, keeps it and forwards the result.
     */
    public void updateUserInfo(HttpResult<UserInfo> httpResult) {
        Http.getInstance().getUserInfo(new HttpResult<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                userInfo = data;
                httpResult.success(data);
            }

            @Override
            public void success() {
                httpResult.success();
            }

            @Override
            public void over() {
                httpResult.over();
            }
        });
    }

    public void updateUserInfo(UserInfoCall call) {
        updateUserInfo(new HttpResultContent<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                call.data(data);
            }
        });
    }

    public interface UserInfoCall {
        void data(UserInfo userInfo);
    }
}
