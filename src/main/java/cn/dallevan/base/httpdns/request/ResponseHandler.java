package cn.dallevan.base.httpdns.request;

/**
 * Receives the outcome of a request: the HTTP status and body, or the failure.
 */
public interface ResponseHandler {

    void onResponse(int statusCode, String response);

    /**
     * @param statusCode the last status (-1 no network, -3 unknown host, -4 other failures)
     * @param response the body, null when there is none
     */
    void onFailure(int statusCode, String response, Throwable t);
}
