package com.renritia.coderead.network.apphub;

import com.renritia.coderead.network.model.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * AppHub API 接口
 */
public interface AppHubApiService {

    /**
     * 版本检查
     */
    @GET("api/client/version/check")
    Call<BaseResponse<Map<String, Object>>> checkVersion(
            @Query("appKey") String appKey,
            @Query("versionCode") int versionCode
    );

    /**
     * 查询设备状态
     */
    @GET("api/client/status")
    Call<BaseResponse<Map<String, Object>>> getStatus(
            @Query("appKey") String appKey,
            @Query("deviceId") String deviceId
    );

    /**
     * 激活
     */
    @POST("api/client/activate")
    Call<BaseResponse<Map<String, Object>>> activate(@Body Map<String, String> body);

    /**
     * 凭激活码换绑新设备
     */
    @POST("api/client/rebind")
    Call<BaseResponse<Map<String, Object>>> rebind(@Body Map<String, String> body);

    /**
     * 支付签名
     */
    @POST("api/client/pay/sign")
    Call<BaseResponse<Map<String, Object>>> paySign(@Body Map<String, String> body);
}
