/*
 * Collects a user name and a password and sends them to Http.register with every space removed. On
 * success it shows a toast, closes the screen and saves the name under Constant.userName in
 * SPUtil, which LoginActivity.onResume reads to prefill its phone field. An empty field makes the
 * button do nothing, and a failed request only reaches the empty callbacks.
 */
package com.talrito.zhiweibao.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ToastUtils;

public class RegisterActivity extends BaseActivity {

    EditText user_name;
    private EditText pass_word;
    private TextView tips_text;

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        user_name = findViewById(R.id.user_name);
        pass_word = findViewById(R.id.pass_word);
        tips_text = findViewById(R.id.tips_text);
        tips_text.setText("- - 欢迎使用" + AppConfig.APP_NAME + " - -");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.login).setOnClickListener(view -> {

            // Tests the raw text, so a field holding only spaces passes and is then sent as an
            // empty string.
            if (!user_name.getText().toString().equals("") &&
                    !pass_word.getText().toString().equals("")) {
                // replaceAll removes every space, not only those at the ends: "a b" is sent as
                // "ab".
                Http.getInstance().register(user_name.getText().toString().replaceAll(" ", ""), pass_word.getText().toString().replaceAll(" ", ""), new HttpResult<InitApp>() {
                    @Override
                    public void success(InitApp initApp) {
                        ToastUtils.makeToast(RegisterActivity.this, "注册成功，去登录吧~");
                        RegisterActivity.this.finish();
                        // The name is read from the field after finish() is called; the view still
                        // holds its text then, so the saved value matches what was sent.
                        SPUtil.put(Constant.userName, user_name.getText().toString().replaceAll(" ", ""));
                    }

                    @Override
                    public void over() {

                    }

                    @Override
                    public void success() {

                    }
                });
            }

        });
        findViewById(R.id.back).setOnClickListener(view -> finish());
    }
}
