package com.talrito.zhiweibao.model;

/**
 * Result of share/share_qr and login/build_share; nothing reads its content.
 */
public class ShareImgUrl {
}
