// Stand-in for the Pangle ad SDK's TTAdConstant (only the constant this app reads).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 1;
}
