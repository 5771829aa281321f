package cn.dallevan.downloadlib.logic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by all tasks: the redirect limit, the User-Agent, and mirror servers by host
 * (a task's second server resource is the mirror of its URL's host).
 */
public final class DownloadConfig {
    private static final DownloadConfig INSTANCE = new DownloadConfig();

    final int maxRedirectCount = 5;
    private volatile String userAgent = "downloadlib";
    private final Map<String, URL> mirrors = new HashMap<>();

    private DownloadConfig() {
    }

    public static DownloadConfig getInstance() {
        return INSTANCE;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    String getUserAgent() {
        return userAgent;
    }

    synchronized void setMirror(URL source, URL mirror) {
        mirrors.put(source.getHost(), mirror);
    }

    /** The same file on the mirror of url's host, or null if that host has none. */
    synchronized URL getMirrorUrl(URL url) {
        URL mirror = mirrors.get(url.getHost());
        if (mirror == null) {
            return null;
        }
        try {
            return new URL(mirror.getProtocol(), mirror.getHost(), mirror.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
