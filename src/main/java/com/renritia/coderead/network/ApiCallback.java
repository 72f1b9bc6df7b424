package com.renritia.coderead.network;

import android.util.Log;

import com.renritia.coderead.network.model.BaseResponse;

import retrofit2.Response;

/**
 * API 回调，由 ApiRepository 在主线程调用
 */
public abstract class ApiCallback<T> {

    /**
     * data may be null, as for every ApiCallback<Void> call.
     */
    public abstract void onSuccess(T data);

    /**
     * code is the body's code, the HTTP status, or -1 when no answer arrived.
     */
    public abstract void onError(int code, String message);

    /**
     * A successful BaseResponse hands its data (which may be null) to onSuccess.
     */
    static <T> void dispatchResponse(ApiCallback<T> callback, BaseResponse<T> response) {
        callback.onSuccess(response.getData());
    }

    /**
     * The request never got an answer (no connection, timeout); -1 stands for "no HTTP code".
     */
    static void dispatchMessage(String message, ApiCallback<?> callback) {
        callback.onError(-1, "网络连接失败: " + message);
    }

    /**
     * The server answered with an error code in the body.
     */
    static void dispatchResponseMessage(ApiCallback<?> callback, BaseResponse<?> response, String tag) {
        Log.w(tag, response.getCode() + " " + response.getMessage());
        callback.onError(response.getCode(), response.getMessage());
    }

    /**
     * The server answered with an HTTP error or a body that could not be read.
     */
    static void dispatchHttpResponse(ApiCallback<?> callback, Response<?> response, String tag) {
        Log.w(tag, "HTTP " + response.code());
        // The error body is not read, so the message carries only the status code.
        callback.onError(response.code(), "请求失败: " + response.code());
    }
}
