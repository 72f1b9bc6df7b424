package com.renritia.coderead.network.model;

/**
 * 通用响应
 */
public class BaseResponse<T> {
    /**
     * code 200 means success; any other value is an error described by message.
     */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code is checked. A 200 with null data or no message still counts as success.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
