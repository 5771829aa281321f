/*
 * Sends one HTTPS POST with retries on whichever thread invokes run and reports the outcome to a
 * ResponseHandler. It can connect to a given IP address while still sending and verifying the
 * original host name. run calls makeRequestWithRetries, which loops over makeRequest. The shared
 * responseCode holds the HTTP status after a reply, or -1 for no network, -3 for an unknown host
 * and -4 for other failures. At most three attempts are made.
 */
package cn.dallevan.base.httpdns.request;

import android.content.Context;

import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import cn.dallevan.base.httpdns.core.util.NetworkUtils;
import cn.dallevan.base.httpdns.core.util.Preconditions;
import cn.dallevan.base.httpdns.core.util.StringUtils;
import cn.dallevan.base.stream.StreamUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AsyncHttpsRequest implements AbortableRequest, Runnable {

    final private AtomicBoolean abortFlag = new AtomicBoolean();
    final private ResponseHandler responseHandler;
    private Map<String, String> headers;
    final private Context context;
    /**
     * An optional address that replaces the URL's host when connecting; null or empty means the
     * URL is used as given.
     */
    final private String ip;
    final private String url;
    final private String body;
    private int retryCount;
    private HttpsURLConnection connection = null;
    private volatile boolean finished;
    private int responseCode = -1;

    public AsyncHttpsRequest(Context context,String ip,String url, String body, ResponseHandler responseHandler) {
        this.context = Preconditions.checkNotNull(context,"context");
        this.ip = ip;
        this.url = Preconditions.checkNotNull(url,"url");
        this.body = Preconditions.checkNotNull(body,"body");
        this.responseHandler = Preconditions.checkNotNull(responseHandler,"responseHandler");
        resetRetryCount();
    }

    public AsyncHttpsRequest(Context context,String ip,String url, String body, Map<String, String> headers, ResponseHandler responseHandler) {
        this.context = Preconditions.checkNotNull(context,"context");
        this.ip = ip;
        this.url = Preconditions.checkNotNull(url,"url");
        this.body = Preconditions.checkNotNull(body,"body");
        this.responseHandler = Preconditions.checkNotNull(responseHandler,"responseHandler");
        this.headers = headers;
        resetRetryCount();
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    @Override
    public void run() {
        if (isAborted()){
            return;
        }
        try{
            makeRequestWithRetries();
        }catch(Exception e){
            // The failure callback fires here whether or not the request was aborted.
            HttpDnsLogger.exception("AsyncHttpsRequest", e, "makeRequestWithRetries returned error");
            responseHandler.onFailure(responseCode,null,e);
        }
        if (!isAborted()){
            finished = true;
        }
    }

    /**
     * Runs the request and repeats it after failures while shouldRetry allows it.
     *
     * @throws java.io.IOException
     */
    private void makeRequestWithRetries() throws IOException {
        boolean retry = true;
        IOException cause = null;
        // shouldRetry allows only counts below 3, so makeRequest runs at most three times: the
        // third failure raises retryCount to 3 and ends the loop.
        while (retry) {
            try {
                makeRequest();
                return;
            } catch (UnknownHostException e) {
                // This catch comes before the general IOException branch because
                // UnknownHostException is a subclass, and it replaces the -4 set in makeRequest
                // with -3.
                cause = new IOException("UnknownHostException exception: " + e.getMessage());
                retry = shouldRetry(++retryCount);
                responseCode = -3;
            } catch (IOException e) {
                if (isAborted()) {
                    return;
                }
                cause = e;
                retry = shouldRetry(++retryCount);
                // A no-network failure keeps -1, and every other I/O failure reports -4.
                if (responseCode != -1){
                    responseCode = -4;
                }
            } catch (Exception e) {
                // Non-I/O exceptions, such as a RuntimeException from onResponse, are not retried
                // and reach run as an IOException, which then calls onFailure.
                HttpDnsLogger.exception("AsyncHttpsRequest", e, "Unhandled exception origin cause");
                cause = new IOException("Unhandled exception: " + e.getMessage());
                responseCode = -4;
                break;
            }
        }
        if(cause != null) {
            throw cause;
        }
    }

    /**
     * Opens a connection and posts the data
     *
     * @throws java.io.IOException
     */
    private void makeRequest() throws IOException {
        if(! NetworkUtils.isNetworkAvailable(context)){
            responseCode = -1;
            HttpDnsLogger.debug("AsyncHttpsRequest","makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        try{

            URL url = new URL(this.url);

            if(StringUtils.isNotEmpty(this.ip)){
                HttpDnsLogger.debug("AsyncHttpsRequest","Get IP: " + this.ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                String newUrl = this.url.replaceFirst(url.getHost(), ip);
                connection = (HttpsURLConnection) new URL(newUrl).openConnection();
                connection.setRequestProperty("Host", url.getHost());
            }else{
                connection = (HttpsURLConnection) url.openConnection();
            }

            // Certificate checks use the Host header when set and the URL host otherwise, so a
            // connection to a raw IP is still matched against the original domain. The verifier
            // reads the connection field during the handshake, while that field still refers to
            // this attempt's connection.
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = connection.getRequestProperty("Host");
                    if (host == null) {
                        host = connection.getURL().getHost();
                    }
                    // The URL may carry the resolved IP, so verify against the original host name.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx status is handed to onResponse as the reply
            // instead of being chased to another host.
            connection.setInstanceFollowRedirects(false);
            if(headers == null || StringUtils.isEmpty(headers.get("Content-Type"))){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if(headers != null && headers.size()>0){
                for (Map.Entry<String, String> header : headers.entrySet()){
                    String key = header.getKey();
                    String value = header.getValue();
                    if (StringUtils.isNotEmpty(key)){
                        connection.addRequestProperty(key,value);
                    }
                }
            }
            // This sets a JVM-wide system property, so it applies beyond this one request.
            System.setProperty("http.keepAlive", "false");
            connection.connect();

            if (isAborted()){
                return;
            }

            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(body.getBytes("UTF-8"));
            dataOutputStream.flush();
            // For a 4xx or 5xx status, getInputStream below throws, so such replies become
            // failures with responseCode -4.
            responseCode = connection.getResponseCode();
            dataOutputStream.close();
            byte[] response = StreamUtil.readBytes(connection.getInputStream());
            connection.disconnect();
            String responseBody = new String(response,"UTF-8");
            responseHandler.onResponse(responseCode,responseBody);

        } catch (IOException e) {
            HttpDnsLogger.exception("AsyncHttpsRequest", e, "SSL Request Error!");
            // While aborted, the error is swallowed after logging and makeRequest returns
            // normally, so the retry loop ends without another attempt.
            if(!isAborted()) {
                responseCode = -4;
                throw e;
            }else{
                HttpDnsLogger.debug("AsyncHttpsRequest","makeRequest--主动断开HTTP连接");
            }
        } finally {
            if(isAborted()){

            }
            // This also runs after success, and clearing the field makes each attempt open a fresh
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
            connection= null;
        }
    }

    private boolean shouldRetry(int retryCount) {
        if (retryCount < 3){
            return true;
        }
        return false;
    }

    public boolean isAborted() {
        return this.abortFlag.get();
    }
}
