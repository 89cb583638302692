// Stand-in for the Aliyun one-key login SDK's TokenResultListener (written from this app's callers): gets the result JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
