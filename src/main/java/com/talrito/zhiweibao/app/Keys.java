package com.talrito.zhiweibao.app;

/**
 * Keys of the User store.
 */
public enum Keys {
    会员试用, 支付小程序ID
}
