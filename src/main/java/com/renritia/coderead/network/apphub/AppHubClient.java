/*
 * Builds one shared Retrofit service for the AppHub client endpoints, on an OkHttp client with
 * ten-second connect, read and write timeouts and Gson conversion of JSON bodies. Callers reach it
 * through getInstance, which creates the single instance on first use.
 */
package com.renritia.coderead.network.apphub;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * AppHub API 客户端
 */
public class AppHubClient {

    private static AppHubClient instance;
    private final AppHubApiService apiService;

    private AppHubClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://apphub.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(AppHubApiService.class);
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot each build a
     * client; later calls return the cached instance.
     */
    public static synchronized AppHubClient getInstance() {
        if (instance == null) {
            instance = new AppHubClient();
        }
        return instance;
    }

    public AppHubApiService getApiService() {
        return apiService;
    }
}
