/*
 * Wraps each AppHub endpoint in a method that adds the fixed app key, builds the query or body map
 * from its arguments, and hands the call to enqueue. Enqueue runs the request asynchronously and
 * reports the outcome through an AppHubCallback, as onSuccess with the response data or onError
 * with a message.
 */
package com.renritia.coderead.network.apphub;

import com.renritia.coderead.network.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AppHub 仓库，处理所有 API 请求
 */
public class AppHubRepository {

    private static final String TAG = "AppHubRepository";
    private final AppHubApiService api;
    private final String appKey;

    public interface AppHubCallback<T> {
        void onSuccess(T data);
        void onError(String message);
    }

    public AppHubRepository() {
        this.api = AppHubClient.getInstance().getApiService();
        this.appKey = "YOUR_APP_KEY";
    }

    /**
     * Success needs a 2xx status, a parsed body and the body's own isSuccess flag. A body that
     * reports failure passes its message on. An HTTP error such as 404 yields "请求失败: 404".
     */
    private <T> void enqueue(Call<BaseResponse<T>> call, AppHubCallback<T> callback) {
        try {
            call.enqueue(new Callback<BaseResponse<T>>() {
                @Override
                public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse<T> body = response.body();
                        if (body.isSuccess()) {
                            callback.onSuccess(body.getData());
                        } else {
                            callback.onError(body.getMessage());
                        }
                    } else {
                        callback.onError("请求失败: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                    // Timeouts and other transport failures discard the Throwable, so the caller
                    // only gets this fixed text.
                    callback.onError("网络连接失败");
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown directly by enqueue, such as reusing an already executed
            // call, so the caller still gets an onError.
            callback.onError("请求异常");
        }
    }

    public void activate(String deviceId, String vipType, AppHubCallback<Map<String, Object>> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("appKey", appKey);
        body.put("deviceId", deviceId);
        body.put("vipType", vipType);
        enqueue(api.activate(body), callback);
    }

    public void checkVersion(int currentVersionCode, AppHubCallback<Map<String, Object>> callback) {
        enqueue(api.checkVersion(appKey, currentVersionCode), callback);
    }

    public void getStatus(String deviceId, AppHubCallback<Map<String, Object>> callback) {
        enqueue(api.getStatus(appKey, deviceId), callback);
    }

    public void paySign(String amount, String subject, AppHubCallback<Map<String, Object>> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("appKey", appKey);
        body.put("amount", amount);
        body.put("subject", subject);
        enqueue(api.paySign(body), callback);
    }

    public void rebind(String activationCode, String newDeviceId, AppHubCallback<Map<String, Object>> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("appKey", appKey);
        body.put("activationCode", activationCode);
        // The new device uses the same deviceId key as activate, paired with the activation code
        // instead of a vipType.
        body.put("deviceId", newDeviceId);
        enqueue(api.rebind(body), callback);
    }
}
