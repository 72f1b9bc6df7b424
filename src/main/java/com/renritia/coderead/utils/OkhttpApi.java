/*
 * Performs a blocking HTTP GET with one shared OkHttp client and returns the response body as
 * text.
 */
package com.renritia.coderead.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpApi {
    OkHttpClient client = new OkHttpClient();
    public String run(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // The body is returned whatever the status code, and the response closes when the block
        // exits.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
