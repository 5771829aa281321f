/*
 * Stores the HttpDNS server address in private shared preferences so resolving code can read it
 * later through the static getHost. load writes the same host[:port] under both "http" and
 * "https", taken from the serverUrl manifest entry; getHost sees a value only after some load has
 * run.
 */
package cn.dallevan.base.httpdns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 域名配置管理器：把HttpDNS服务端地址（"http"、"https"，host[:port]）保存在本地，供解析请求读取
 */
public class HostConfigManager {
    private static final String PREFS_NAME = "cn.dallevan.httpdns.host";

    // 为true时本地已有配置则直接使用缓存
    private final boolean forceLoadCache;

    public HostConfigManager(Context context, boolean forceLoadCache) {
        this.forceLoadCache = forceLoadCache;
    }

    /**
     * 加载域名配置：取自 manifest 中的服务端地址
     */
    public void load(Context context, String accountId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With forceLoadCache set, an existing "http" entry is kept and the manifest is not read
        // again. Otherwise each load rewrites both keys, and a null host makes putString remove
        // them.
        if (forceLoadCache && prefs.contains("http")) {
            return;
        }
        String host = HostOption.serverHost(context);
        prefs.edit().putString("http", host).putString("https", host).apply();
    }

    /**
     * @param type "http" 或 "https"
     * @return host[:port]，未加载时为null
     */
    public static String getHost(Context context, String type) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(type, null);
    }
}
