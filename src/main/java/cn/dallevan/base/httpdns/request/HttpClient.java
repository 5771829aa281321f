package cn.dallevan.base.httpdns.request;

import java.io.IOException;

/**
 * Posts a body to a URL and returns the response body.
 */
public interface HttpClient {

    String post(String url, String body) throws IOException;
}
