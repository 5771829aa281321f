/*
 * Performs a synchronous HTTPS POST and returns the reply body as a UTF-8 string. It can connect
 * to a pre-resolved IP address while presenting and verifying the original host name. Instances
 * come from Builder, whose defaults are 10000 ms timeouts, a form-encoded Content-Type and no IP.
 * The connection and responseCode fields are instance state that every post call on the same
 * object overwrites.
 */
package cn.dallevan.base.httpdns.request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import cn.dallevan.base.stream.StreamUtil;

public class CommonHttpsClient implements HttpClient {

    private int responseCode             = -1;
    private String resolvedIp            = null;
    private String contentType           = null;
    private TimeUnit timeUnit              = TimeUnit.MILLISECONDS;
    private int connectTimeout           = -1;
    private int readTimeout              = -1;
    private HttpsURLConnection connection= null;

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Timeouts are converted only for SECONDS, by multiplying by 1000 (10 becomes 10000). Any
     * other unit, MINUTES included, is used unchanged as milliseconds.
     */
    public CommonHttpsClient(TimeUnit unit,int connectTimeout,int readTimeout,String contentType,String resolvedIp){
        this.timeUnit = unit;
        int factor = 1;
        if(this.timeUnit == TimeUnit.SECONDS){
            factor = 1000;
        }
        this.connectTimeout = connectTimeout * factor;
        this.readTimeout = readTimeout * factor;
        this.contentType = contentType;
        this.resolvedIp = resolvedIp;
    }

    @Override
    public String post(String url, String body) throws IOException {
        InputStream inputStream = null;
        DataOutputStream dataOutputStream = null;
        try{
            URL realUrl = new URL(url);
            // A null IP connects to the URL as given. Otherwise the first regex match of the host
            // in the URL string is replaced by the IP, and a Host header carries the original
            // name.
            if(resolvedIp != null){
                HttpDnsLogger.debug("CommonHttpsClient","Get IP: " + resolvedIp + " for host: " + realUrl.getHost() + " from HTTPDNS successfully!");
                String newUrl =  url.replaceFirst(realUrl.getHost(),resolvedIp);
                connection = (HttpsURLConnection) new URL(newUrl).openConnection();
                connection.setRequestProperty("Host", realUrl.getHost());
            }else{
                connection = (HttpsURLConnection) realUrl.openConnection();
            }

            // Certificates are checked against the Host header when present, so a connection made
            // to a raw IP is still matched against the original domain.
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
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            // Content-Type is always set from the constructor value, and no other caller headers
            // are added.
            connection.setRequestProperty("Content-Type", this.contentType);
            System.setProperty("http.keepAlive", "false");
            connection.connect();

            dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(body.getBytes("UTF-8"));
            dataOutputStream.flush();
            // For a 4xx or 5xx status, getInputStream below throws, which the catch turns into
            // responseCode -4 and a rethrow to the caller.
            responseCode = connection.getResponseCode();
            dataOutputStream.close();
            inputStream = connection.getInputStream();
            byte[] response = StreamUtil.readBytes(inputStream);
            connection.disconnect();
            return new String(response,"UTF-8");
        } catch (IOException e) {
            // Every I/O failure is logged and rethrown, with responseCode set to -4 first.
            HttpDnsLogger.exception("CommonHttpsClient", e, "SSL Request Error!");
            responseCode = -4;
            throw e;
        }finally {
            // Cleanup also runs on success, closing whichever streams were opened and
            // disconnecting. Errors here are ignored so they never replace the returned body or
            // the original exception.
            try{
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }catch (Exception e){
                //DO NOTHING
            }
        }
    }

    /**
     * Only the IP can be set, so every built client uses millisecond units, 10000 ms connect and
     * read timeouts and the form-encoded Content-Type.
     */
    public static class Builder{
        private TimeUnit timeUnit         = TimeUnit.MILLISECONDS;
        private String ip                 = null;
        private String contentType        = "application/x-www-form-urlencoded";
        private Integer connectTimeout    = 10000;
        private Integer readTimeout       = 10000;

        public Builder setIp(String ip){
            this.ip = ip;
            return this;
        }

        public CommonHttpsClient build(){
            return new CommonHttpsClient(this.timeUnit,this.connectTimeout,this.readTimeout,this.contentType,this.ip);
        }
    }
}
