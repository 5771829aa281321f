/*
 * Base remote request. The body is built lazily, once per instance, from getRequestParams (the
 * request itself by default) through RequestBodyBuilder and the shared BodyCodec, and that same
 * build supplies the EncryptSpec. getURL appends the local code and query parameters to the
 * resolved host. Its df parameter needs the spec, so it forces the body to be built first. Both
 * the URL and the body are cached per instance.
 */
package cn.dallevan.ftimpl.protocol;

import android.text.TextUtils;

import cn.dallevan.base.log.LogHelper;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteRequest;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.crypto.BodyCodec;
import cn.dallevan.ftimpl.protocol.host.DefaultHostProvider;
import cn.dallevan.ftimpl.protocol.host.HostProvider;

public class ProtocolRequest implements RemoteRequest {
    @Override
    public void init(SDKParams params) {
    }

    @Override
    public final String getURL(String localCode) {
        // A URL cached by an earlier successful call is returned as is.
        String result = null;

        if (!TextUtils.isEmpty(url)) {
            result = url;
        } else {
            String host = resolveHost(localCode);
            if (!StringUtil.isEmpty(host)) {
                // Must run before the builder below, because encryptSpec is set only while the
                // body is built. Without this call the first getURL would have no mode for df.
                getBody();
                final String ver = "1.0";
                HttpUrl originUrl = HttpUrl.parse(host);
                // An unparsable host yields null and caches nothing, so the next call tries again.
                if (originUrl == null) {
                    Check.d(false, "HostProvider.getHost return invalid host:" + host);
                } else {
                    HttpUrl.Builder urlBuilder = originUrl.newBuilder();
                    // Adds localCode as one path segment, then ver=1.0, df (the encryption mode),
                    // cver (the stored SDK version) and os=android, in that order.
                    urlBuilder.addPathSegment(localCode)
                        .addQueryParameter("ver", ver)
                        .addQueryParameter("df", encryptSpec.getMode().toString())
                        .addQueryParameter("cver", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""))
                        .addQueryParameter("os", "android");

                    url = urlBuilder.build().toString();
                    LogHelper.d("Url:" + url);
                    result = url;
                }
            }
        }

        return result;
    }

    /**
     * Subclasses can override where the host comes from. By default the shared DefaultHostProvider
     * picks it per local code.
     */
    protected String resolveHost(String localCode) {
        return hostProvider.getHost(localCode);
    }


    /**
     * Subclasses override this to send a different object. The default hands this request object
     * to the body builder.
     */
    protected Object getRequestParams() {
        return this;
    }

    private RequestBody body;

    private String url;

    private EncryptSpec encryptSpec;

    private static BodyCodec bodyCodec = new BodyCodec();

    private static HostProvider hostProvider = new DefaultHostProvider();

    @Override
    public final RequestBody getBody() {
        // The body and the spec are built together, exactly once. Later calls return the cached
        // body even if the parameters have since changed.
        if (body == null) {
            RequestBodyBuilder builder = new RequestBodyBuilder()
                .setParams(getRequestParams());

            body = builder.build(bodyCodec);
            encryptSpec = builder.getEncryptSpec();

            Check.d(body != null && encryptSpec != null);
        }

        return body;
    }

    @Override
    public EncryptSpec getEncryptSpec() {
        // Stays null until getBody or getURL has run.
        return encryptSpec;
    }
}
