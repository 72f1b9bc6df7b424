/*
 * Declares the backend endpoints for Retrofit. Every method returns a Call of BaseResponse
 * wrapping its data type. GET endpoints pass their arguments as query parameters, and POST
 * endpoints send a Gson-serialised JSON body. The paths are relative and resolve against the base
 * URL that ApiRepository gives the Retrofit builder.
 */
package com.renritia.coderead.network;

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

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 应用后端 API 接口
 */
public interface ApiService {

    @GET("api/app/version")
    Call<BaseResponse<VersionInfo>> checkVersion(@Query("versionCode") int versionCode);

    /**
     * The Map body is serialised as a flat JSON object, for example {"deviceId": "abc"}.
     */
    @POST("api/auth/device-login")
    Call<BaseResponse<DeviceLoginResponse>> deviceLogin(@Body Map<String, String> body);

    @GET("api/user/info")
    Call<BaseResponse<UserInfo>> getUserInfo();

    @GET("api/vip/verify")
    Call<BaseResponse<Boolean>> verifyVip();

    /**
     * deviceId travels in the query string, as api/activation/info?deviceId=abc.
     */
    @GET("api/activation/info")
    Call<BaseResponse<ActivationResponse>> getActivationInfo(@Query("deviceId") String deviceId);

    /**
     * With Void as the data type, only code and message carry meaning; data is always null.
     */
    @POST("api/feedback")
    Call<BaseResponse<Void>> submitFeedback(@Body FeedbackRequest body);

    @POST("api/activation/bind")
    Call<BaseResponse<Void>> bindActivationCode(@Body ActivationBindRequest body);

    @POST("api/activation/unbind")
    Call<BaseResponse<Void>> unbindActivationCode(@Body Map<String, String> body);

    @POST("api/order/create")
    Call<BaseResponse<OrderResponse>> createOrder(@Body CreateOrderRequest body);

    @GET("api/order/verify")
    Call<BaseResponse<OrderResponse>> verifyOrder(@Query("orderNo") String orderNo);

    /**
     * Retrofit passes the full generic return type to Gson, so data is parsed as a JSON array of
     * OrderInfo.
     */
    @GET("api/order/my")
    Call<BaseResponse<List<OrderInfo>>> getMyOrders();
}
