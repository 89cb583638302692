/*
 * Leaves only success() to implement; success(T data) and over() do nothing.
 */
package com.talrito.zhiweibao.base;

public abstract class HttpResultNullDate<T> implements HttpResult<T> {

    @Override
    public void success(T data) {

    }

    @Override
    public void over() {

    }

}
