/*
 * Displays the activity_location_tips layout only. No views are bound, no data is loaded and no
 * listeners are set.
 */
package com.talrito.zhiweibao.ui.activity;

import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.base.BaseActivity;

public class LocationTipsActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_location_tips;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }
}
