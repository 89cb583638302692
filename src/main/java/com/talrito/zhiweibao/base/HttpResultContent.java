/*
 * Leaves only success(T data) to implement; success() and over() do nothing.
 */
package com.talrito.zhiweibao.base;

public abstract class HttpResultContent<T> implements HttpResult<T> {

    @Override
    public void success() {

    }

    @Override
    public void over() {

    }

}
