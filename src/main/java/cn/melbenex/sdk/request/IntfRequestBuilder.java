/*
 * RequestClient needs non-null buildUrl and getBody, and getCipherResult must decrypt that body's
 * reply.
 */
package cn.melbenex.sdk.request;

import cn.melbenex.sdk.security.CipherResult;
import okhttp3.RequestBody;

/**
 * 一次 XData 请求：给出地址和加密后的正文；响应用 getCipherResult() 的密钥解开。
 */
public interface IntfRequestBuilder {
    void setParams(RequestParams reqParams);

    String buildUrl(String objName);

    RequestBody getBody();

    CipherResult getCipherResult();
}
