/*
 * Gson fills these private fields by reflection, and there are no setters, so a parsed envelope is
 * read-only.
 */
package com.talrito.zhiweibao.base;

/**
 * The server's envelope: {"code":200,"message":"...","data":...}.
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
