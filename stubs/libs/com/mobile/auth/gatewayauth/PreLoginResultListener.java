// Stand-in for the Aliyun one-key login SDK's listener of accelerateLoginPage (this app passes null, so it has no callbacks here).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
}
