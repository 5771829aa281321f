/*
 * Sends one HTTP POST of a text body, with retries, on whichever thread invokes run, and reports
 * the outcome to a ResponseHandler. run calls makeRequestWithRetries, which loops over
 * makeRequest. makeRequest checks connectivity, opens a connection, writes the UTF-8 body and
 * hands the status code and decoded reply to onResponse. The field responseCode is shared across
 * these steps: it holds the HTTP status after a reply, or -1 for no network, -3 for an unknown
 * host and -4 for other failures, and onFailure receives that value. The abort flag is checked at
 * each stage so that an aborted request skips its callbacks.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncHttpRequest implements AbortableRequest, Runnable {

    final private AtomicBoolean abortFlag = new AtomicBoolean();
    final private ResponseHandler responseHandler;
    private Map<String, String> headers;
    final private Context context;
    final private String url;
    final private String body;
    private int retryCount;
    private HttpURLConnection connection = null;
    private volatile boolean finished;
    private int responseCode = -1;

    public AsyncHttpRequest(Context context,String url, String body, ResponseHandler responseHandler) {
        this.context = Preconditions.checkNotNull(context,"context");
        this.url = Preconditions.checkNotNull(url,"url");
        this.body = Preconditions.checkNotNull(body,"body");
        this.responseHandler = Preconditions.checkNotNull(responseHandler,"responseHandler");
        resetRetryCount();
    }

    public AsyncHttpRequest(Context context,String url, String body, Map<String, String> headers, ResponseHandler responseHandler) {
        this.context = Preconditions.checkNotNull(context,"context");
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
            // Reached once makeRequestWithRetries throws. While aborted, the error is only logged
            // and onFailure is skipped.
            if (!isAborted()){
                responseHandler.onFailure(responseCode,null,e);
            }else {
                HttpDnsLogger.exception("AsyncHttpRequest", e, "makeRequestWithRetries returned error");
            }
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
        // shouldRetry allows counts up to 3, so makeRequest runs at most four times: the fourth
        // failure raises retryCount to 4 and ends the loop.
        while (retry) {
            try {
                makeRequest();
                return;
            } catch (UnknownHostException e) {
                // This catch comes before the general IOException branch because
                // UnknownHostException is a subclass, and it replaces the -4 that makeRequest set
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
                // A no-network failure keeps responseCode at -1 so that case stays
                // distinguishable, and every other I/O failure reports -4.
                if (responseCode != -1){
                    responseCode = -4;
                }
            } catch (Exception e) {
                // Non-I/O exceptions, for example a RuntimeException thrown from onResponse, are
                // not retried. They end the loop and surface as an IOException, so run then calls
                // onFailure.
                HttpDnsLogger.exception("AsyncHttpRequest", e, "Unhandled exception origin cause");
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
            HttpDnsLogger.debug("AsyncHttpRequest","makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        try{
            URL url = new URL(this.url);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // The form-encoded Content-Type is only a default, used when the caller gave no
            // non-empty Content-Type. Caller headers are then added, skipping entries whose key is
            // empty.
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
            // Reading the status completes the exchange. For a 4xx or 5xx status, getInputStream
            // below throws, so such replies end up as failures with responseCode -4 and never
            // reach onResponse.
            responseCode = connection.getResponseCode();
            dataOutputStream.close();

            byte[] response = StreamUtil.readBytes(connection.getInputStream());
            connection.disconnect();

            String responseBody = new String(response,"UTF-8");
            responseHandler.onResponse(responseCode,responseBody);

        } catch (IOException e) {
            // While aborted, the I/O error is swallowed and makeRequest returns normally, so the
            // retry loop stops without any callback.
            if(!isAborted()){
                responseCode = -4;
                throw e;
            }else{
                HttpDnsLogger.debug("AsyncHttpRequest","makeRequest--主动断开HTTP连接");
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
        if (retryCount > 3){
            return false;
        }
        return true;
    }

    public boolean isAborted() {
        return this.abortFlag.get();
    }
}
