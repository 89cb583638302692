/*
 * Callback contract: success with data, success without data, and completion.
 */
package com.talrito.zhiweibao.base;

public interface HttpResult<T> {
    void success(T data);

    void success();

    void over();
}
