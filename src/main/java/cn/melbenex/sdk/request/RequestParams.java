package cn.melbenex.sdk.request;

/**
 * 交给 IntfRequestBuilder.setParams 的请求参数。现有的请求都把内容放在自身字段里，不带参数。
 */
public class RequestParams {
}
