/*
 * Joins an http or https scheme with host and path, without escaping.
 */
package cn.dallevan.base.httpdns.core;

/**
 * 由 host[:port] 与路径拼出请求地址
 */
public class UrlBuilder {

    public static String build(String host, String path, boolean https) {
        return (https ? "https://" : "http://") + host + path;
    }
}
