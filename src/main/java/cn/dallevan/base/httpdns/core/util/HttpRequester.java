/*
 * Sends HttpDNS form POSTs in one of two ways: on a shared pool of daemon threads, handing the
 * outcome to a ResponseCallback, or synchronously on the caller's thread, returning the body as a
 * UTF-8 string. The map overload encodes its params into a form body and then takes the same path
 * as the string-body overload. HTTPS calls go through AsyncHttpsRequest or CommonHttpsClient, with
 * an optional IP to connect to; plain HTTP uses AsyncHttpRequest or HttpURLConnection.
 */
package cn.dallevan.base.httpdns.core.util;

import android.content.Context;

import cn.dallevan.base.httpdns.request.AsyncHttpRequest;
import cn.dallevan.base.httpdns.request.AsyncHttpsRequest;
import cn.dallevan.base.httpdns.request.CommonHttpsClient;
import cn.dallevan.base.httpdns.request.ResponseCallback;
import cn.dallevan.base.stream.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HttpDNS的表单POST请求：同步请求返回响应内容，异步请求在后台线程执行并回调
 */
public class HttpRequester {
    /**
     * Cached pool: threads are created on demand and reused, and as daemon threads they do not
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "httpdns-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 异步HTTP请求，参数按表单编码
     */
    public static void request(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty field, so a null "a" becomes "a=". Pairs follow
                // the map's iteration order and are joined by '&'.
                String value = entry.getValue() != null ? entry.getValue() : "";
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            // An encoding failure is reported as status -4 with no body, and nothing is sent.
            callback.onFailure(-4, null, e);
            return;
        }
        request(context, url, body.toString(), callback);
    }

    /**
     * 异步HTTP请求
     */
    public static void request(Context context, String url, String body, ResponseCallback callback) {
        executor.execute(new AsyncHttpRequest(context, url, body, callback));
    }

    /**
     * 异步HTTPS请求，ip非空时直连该IP
     */
    public static void request(Context context, String ip, String url, String body, ResponseCallback callback) {
        executor.execute(new AsyncHttpsRequest(context, ip, url, body, callback));
    }

    /**
     * 同步HTTP请求
     *
     * @return 响应内容
     */
    public static String request(String url, String body, Context context) throws IOException {
        // Connect and read time out after 10 seconds each. A non-2xx status makes getInputStream
        // throw, so callers get an IOException rather than the error body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body has to be written and the stream closed before getInputStream, which sends
            // the request and reads the reply.
            out.close();
            return new String(StreamUtil.readBytes(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * 同步HTTPS请求，ip非空时直连该IP
     *
     * @return 响应内容
     */
    public static String request(String ip, String url, String body, Context context) throws IOException {
        // An empty ip becomes null, so the client connects to the URL's own host.
        return CommonHttpsClient.newBuilder().setIp(StringUtils.isEmpty(ip) ? null : ip).build().post(url, body);
    }
}
