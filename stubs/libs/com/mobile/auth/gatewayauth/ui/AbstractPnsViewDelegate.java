// Stand-in for the Aliyun one-key login SDK's AbstractPnsViewDelegate (written from this app's callers): gets the app's own view on the login page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
