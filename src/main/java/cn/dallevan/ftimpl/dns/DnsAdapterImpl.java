package cn.dallevan.ftimpl.dns;

import android.content.Context;

import cn.dallevan.base.httpdns.HttpDNS;
import cn.dallevan.base.remote.dns.IDnsAdapter;

/**
 * 服务端域名解析：通过 HttpDNS 解析，HttpDNS 无结果时返回 null，由 RemoteDns 改用系统解析
 */
public class DnsAdapterImpl implements IDnsAdapter {
    private volatile Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return HttpDNS 解析到的IP列表，无结果或已释放时为 null
     */
    @Override
    public String[] lookup(String hostname) {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        // HttpDNS 账号取应用包名
        return HttpDNS.getService(ctx, ctx.getPackageName()).getIpsByHost(hostname);
    }

    /**
     * 释放后不再经 HttpDNS 解析
     */
    @Override
    public void release() {
        context = null;
    }
}
