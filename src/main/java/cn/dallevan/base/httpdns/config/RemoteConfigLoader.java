/*
 * Only logs, for the given account id, the xtq http and https hosts held by the HostOption from
 * HttpDNS.getHostOption. Nothing is fetched, and the line appears only when HttpDnsLogger is
 * enabled.
 */
package cn.dallevan.base.httpdns.config;

import android.content.Context;

import cn.dallevan.base.httpdns.HttpDNS;
import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;

/**
 * 超优化配置加载对象：超优化服务端地址取自 HostOption（manifest 中的配置），加载时只记录所用地址
 */
public class RemoteConfigLoader {
    private final String accountId;

    public RemoteConfigLoader(Context context, String accountId) {
        this.accountId = accountId;
    }

    public void load() {
        HttpDnsLogger.info("httpdns", "xtq config for %s: http %s, https %s", accountId,
                HttpDNS.getHostOption().getXtqHttpHost(), HttpDNS.getHostOption().getXtqHttpsHost());
    }
}
