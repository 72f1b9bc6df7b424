/*
 * Each public method builds one call from the shared Retrofit interface and passes it to enqueue.
 * enqueue sorts the answer into success, an error code in the body, an HTTP error or a failed
 * connection, then posts the matching runnable to the main thread. All instances share one lazily
 * built ApiService. Its OkHttp client adds the saved token to every request as it is sent.
 */
package com.renritia.coderead.network;

import android.os.Handler;
import android.os.Looper;

import com.renritia.coderead.network.model.ActivationBindRequest;
import com.renritia.coderead.network.model.ActivationResponse;
import com.renritia.coderead.network.model.BaseResponse;
import com.renritia.coderead.network.model.CreateOrderRequest;
import com.renritia.coderead.network.model.DeviceLoginResponse;
import com.renritia.coderead.network.model.FeedbackRequest;
import com.renritia.coderead.network.model.OrderInfo;
import com.renritia.coderead.network.model.OrderResponse;
import com.renritia.coderead.network.model.UserInfo;
import com.renritia.coderead.network.model.VersionInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用后端仓库，处理所有 API 请求；结果经 TaskRunnable / CallbackRunnable 在主线程交给回调
 */
public class ApiRepository {

    /**
     * The app's backend.
     */
    public static final String BASE_URL = "https://api.coderead.example/";
    private static final String TAG = "ApiRepository";

    /**
     * Shared by every repository, so all of them use one OkHttp client and its connection pool.
     */
    private static ApiService service;
    /**
     * Fetched once per instance from the shared static service; every repository holds the same
     * object.
     */
    private final ApiService api;
    /**
     * Posting through a main-looper Handler puts every callback on the UI thread, whichever thread
     * Retrofit answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiRepository() {
        this.api = getService();
    }

    /**
     * synchronized, so repositories created on two threads at once cannot build two services. The
     * first call builds the service and later calls return the cached one.
     */
    private static synchronized ApiService getService() {
        if (service == null) {
            // Connect, read and write each time out after 10 seconds. A request that runs past a
            // limit ends in onFailure in enqueue.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    // Every request carries the saved token, if there is one.
                    .addInterceptor(chain -> {
                        // The token is read inside the interceptor for each request, not once when
                        // the client is built. A token saved or cleared later therefore applies to
                        // the next request. A null or empty token sends the request unchanged.
                        String token = TokenManager.getInstance().getToken();
                        Request request = chain.request();
                        if (token != null && !token.isEmpty()) {
                            // header() replaces any Authorization header already on the request
                            // instead of adding a second one.
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            // The Gson converter maps each JSON body to the BaseResponse type declared on the
            // ApiService method.
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * Every outcome reaches exactly one callback method, on the main thread: success data,
     * an error code from the body, an HTTP error, or a failed connection (code -1).
     */
    private <T> void enqueue(Call<BaseResponse<T>> call, ApiCallback<T> callback) {
        // The request runs off the calling thread, so the callback never fires before enqueue
        // returns.
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                // Retrofit gives a null body for non-2xx statuses, so a JSON error body sent with
                // a 4xx or 5xx status is reported as an HTTP error, not as a body code.
                BaseResponse<T> body = response.body();
                if (response.isSuccessful() && body != null) {
                    // Only a 2xx status whose body code is 200 counts as success. For example,
                    // HTTP 200 carrying body code 401 takes the error-body branch.
                    if (body.isSuccess()) {
                        mainHandler.post(new TaskRunnable(0, callback, body));
                    } else {
                        mainHandler.post(new CallbackRunnable(callback, body, TAG, 0));
                    }
                } else {
                    // Reached for a non-2xx status, or for a 2xx status whose body is null, such
                    // as an empty body.
                    mainHandler.post(new CallbackRunnable(callback, response, TAG, 1));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                mainHandler.post(new TaskRunnable(1, callback, String.valueOf(t.getMessage())));
            }
        });
    }

    public void checkVersion(int versionCode, ApiCallback<VersionInfo> callback) {
        enqueue(api.checkVersion(versionCode), callback);
    }

    public void deviceLogin(String deviceId, ApiCallback<DeviceLoginResponse> callback) {
        // deviceId is sent as the one-entry JSON object {"deviceId": value}. Gson only reads the
        // immutable singletonMap.
        enqueue(api.deviceLogin(Collections.singletonMap("deviceId", deviceId)), callback);
    }

    public void getUserInfo(ApiCallback<UserInfo> callback) {
        enqueue(api.getUserInfo(), callback);
    }

    public void verifyVip(ApiCallback<Boolean> callback) {
        enqueue(api.verifyVip(), callback);
    }

    public void getActivationInfo(String deviceId, ApiCallback<ActivationResponse> callback) {
        enqueue(api.getActivationInfo(deviceId), callback);
    }

    public void submitFeedback(String content, String contact, ApiCallback<Void> callback) {
        enqueue(api.submitFeedback(new FeedbackRequest(content, contact)), callback);
    }

    public void bindActivationCode(String deviceId, String activationCode, ApiCallback<Void> callback) {
        enqueue(api.bindActivationCode(new ActivationBindRequest(deviceId, activationCode)), callback);
    }

    public void unbindActivationCode(String deviceId, ApiCallback<Void> callback) {
        enqueue(api.unbindActivationCode(Collections.singletonMap("deviceId", deviceId)), callback);
    }

    public void createOrder(String productType, String deviceId, String localActivationCode, ApiCallback<OrderResponse> callback) {
        // The three values are wrapped in one CreateOrderRequest body without any check here.
        enqueue(api.createOrder(new CreateOrderRequest(productType, deviceId, localActivationCode)), callback);
    }

    public void verifyOrder(String orderNo, ApiCallback<OrderResponse> callback) {
        enqueue(api.verifyOrder(orderNo), callback);
    }

    public void getMyOrders(ApiCallback<List<OrderInfo>> callback) {
        enqueue(api.getMyOrders(), callback);
    }
}
