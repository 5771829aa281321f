/*
 * Base request builder whose subclasses supply themselves as the payload through getRequest.
 * buildUrl first builds and caches the encrypted body via PostPayloadBuilder, then forms the URL
 * from the host, an objName path segment and the ver, df, cver and os query parameters. The df
 * value comes from the cipher result of that body, so the body must be built before the URL is
 * finished. The CipherProvider and HostProvider are static and shared by every instance.
 */
package cn.melbenex.sdk.request;

import android.text.TextUtils;

import cn.dallevan.base.security.EncryptMode;
import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.stat.SdkImpl;
import cn.melbenex.sdk.net.host.DefaultHostProvider;
import cn.melbenex.sdk.net.host.HostProvider;
import cn.melbenex.sdk.security.CipherProvider;
import cn.melbenex.sdk.security.CipherResult;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class UrlRequestBuilder implements IntfRequestBuilder {
    private static NGLog log = NGLog.createNGLog(UrlRequestBuilder.class.getName());

    /**
     * Shared by every instance, as is hostProvider, so all requests encrypt through this one
     * CipherProvider.
     */
    private static CipherProvider security = new CipherProvider();

    private static String version = "1.0";
    private RequestBody cachedBody;
    private CipherResult lastResult;
    private static HostProvider hostProvider=new DefaultHostProvider();


    @Override
    public void setParams(RequestParams reqParams) {
        // do nothing
    }

    @Override
    public final String buildUrl(String objName) {

        // Building the body here sets lastResult, which the df parameter needs; the body is also
        // cached, so later getBody calls return the same bytes that the URL describes.
        cachedBody = getBody();

        String host = getHost(objName);

        // Fallback used when the host provider returns null or an empty string for objName.
        if (TextUtils.isEmpty(host)) {
            host = "http://collector.example/client/";
        }

        String url = null;
        // HttpUrl.parse returns null for a host it cannot parse, and buildUrl then returns null.
        HttpUrl baseUrl = HttpUrl.parse(host);

        if (baseUrl != null) {
            HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
            // objName becomes a path segment after the host path: a host ending in /client/ with
            // objName log yields /client/log, followed by ver=1.0, df, cver and os=android. df
            // falls back to RA when there is no cipher result.
            urlBuilder.addPathSegment(objName).addQueryParameter("ver", version)
                    .addQueryParameter("df", (lastResult != null ? lastResult.getEncodeMode() : EncryptMode.RA).toString())
                    .addQueryParameter("cver", SdkImpl.getVersion())
                    .addQueryParameter("os", "android");

            HttpUrl reUrl = urlBuilder.build();
            url = reUrl.toString();

            log.d("Url:" + url);
        }

        return url;
    }

    /**
     * Subclasses override this to supply the payload object; by default the builder itself is sent
     * as data.
     */
    protected Object getRequest() {
        return this;
    }

    @Override
    public final RequestBody getBody() {
        RequestBody body;
        if (cachedBody == null) {
            PostPayloadBuilder postBuilder = new PostPayloadBuilder().setData(this.getRequest());
            // This first read happens before buildBody, when the new builder has no result yet;
            // only the read after buildBody sees the CipherResult, and it stays null if encryption
            // failed.
            lastResult = postBuilder.getResult();
            body = postBuilder.buildBody(security);
            lastResult = postBuilder.getResult();
        } else {
            body = this.cachedBody;
        }

        return body;
    }


    @Override
    public CipherResult getCipherResult() {
        return lastResult;
    }


    protected String getHost(String objName) {
        return hostProvider.getHost(objName);
    }
}
