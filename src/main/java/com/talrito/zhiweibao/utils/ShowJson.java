/*
 * Logs each OkHttp logging line under the tag OkHttp-- after URL-decoding it as UTF-8, so percent
 * escapes and plus signs read as plain text.
 */
package com.talrito.zhiweibao.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.logging.HttpLoggingInterceptor;

public class ShowJson implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        //打印网络请求日志
        try {
            String utf8 = URLDecoder.decode(message, "UTF-8");
            Log.d("OkHttp--", utf8);
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
            // 含非法 % 转义时原样输出
            Log.d("OkHttp--", message);
        }
    }
}
