/*
 * One OkHttpClient with 15-second connect, read and write timeouts serves every request. post
 * takes the URL and body from the builder, turns a null of either or a non-success HTTP status
 * into IOException, and returns the raw body bytes. The caller decodes them with the builder's
 * cipher result.
 */
package cn.melbenex.sdk.request;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 同步发送 XData 请求 (POST)，返回响应正文。在调用线程上执行，不可在主线程调用。
 */
public class RequestClient {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static byte[] post(IntfRequestBuilder builder, String objName) throws IOException {
        String url = builder.buildUrl(objName);
        RequestBody body = builder.getBody();
        if (url == null || body == null) {
            throw new IOException("request for " + objName + " could not be built");
        }
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + objName);
            }
            ResponseBody responseBody = response.body();
            // A missing body yields an empty array, which BaseConfigHandler rejects.
            return responseBody == null ? new byte[0] : responseBody.bytes();
        } finally {
            // Closing in finally releases the connection even when the status check throws.
            response.close();
        }
    }
}
