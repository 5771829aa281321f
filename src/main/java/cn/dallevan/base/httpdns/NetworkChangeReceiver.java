/*
 * Broadcast receiver that re-resolves every host currently held in the shared DnsCacheManager
 * through the given HttpDNS instance, once a network is connected.
 */
package cn.dallevan.base.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dallevan.base.httpdns.cache.DnsCacheManager;
import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import cn.dallevan.base.httpdns.core.util.NetworkUtils;

import java.util.List;

/**
 * 网络状态监听：网络切换后异步重新解析已缓存的域名
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final HttpDNS httpDNS;

    public NetworkChangeReceiver(HttpDNS httpDNS) {
        this.httpDNS = httpDNS;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while disconnected are ignored, so re-resolving only starts when
        // requests can go out.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        List<String> hosts = DnsCacheManager.getInstance().getAllHosts();
        HttpDnsLogger.info("httpdns", "network changed, resolve again: %s", hosts);
        // getAllHosts returns a copy, so hosts cached after this point are not included; an empty
        // cache sends an empty array.
        httpDNS.resolveHosts(hosts.toArray(new String[0]), true);
    }
}
