/*
 * Resolves host names through a remote HTTP DNS service and stores the answers in DnsCacheManager,
 * acting as the backend behind HttpDNSService. initService builds the process-wide instance and
 * service and loads host configuration through HostConfigManager. Unless disableXtq was called, it
 * also starts a RemoteConfigLoader on every call. resolveHosts gathers network details, builds a
 * signed query and tries a plain HTTP endpoint first, falling back to an HTTPS endpoint when
 * nothing usable comes back; cacheResponse parses the JSON and saves it. Errors are logged and
 * sent to a report endpoint through reportStat, and openDebugMode swaps the hosts held in the
 * shared hostOption.
 */
package cn.dallevan.base.httpdns;

import android.content.Context;
import android.content.IntentFilter;

import cn.dallevan.base.httpdns.cache.DnsCacheManager;
import cn.dallevan.base.httpdns.config.RemoteConfigLoader;
import cn.dallevan.base.httpdns.core.ErrorCode;
import cn.dallevan.base.httpdns.core.UrlBuilder;
import cn.dallevan.base.httpdns.request.ResponseCallback;
import cn.dallevan.base.httpdns.core.util.HashUtil;
import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import cn.dallevan.base.httpdns.core.util.HttpRequester;
import cn.dallevan.base.httpdns.core.util.NetworkUtils;
import cn.dallevan.base.httpdns.core.util.StringUtils;
import cn.dallevan.base.httpdns.model.IpDomains;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超优化httpdns
 */
public class HttpDNS {
    /**
     * Single instance whose context and accountId come from the first getInstance call; later
     * calls passing other values get the first ones back.
     */
    private static HttpDNS instance;
    private Context context;
    private String accountId;
    // httpdns service
    private static volatile HttpDNSService service;
    // 域名配置管理器
    private static HostConfigManager hostConfig;
    // 是否启用超优化
    private static final AtomicBoolean xtqEnabled = new AtomicBoolean(true);

    /**
     * Shared, mutable host settings that every URL built here reads, so openDebugMode changes the
     * hosts of all requests made after it.
     */
    private static final HostOption hostOption = HostOption.defaultOption();
    
    /**
     * Appended to the comma-joined host list before hashing into the valid query parameter.
     */
    private String salt = "YOUR_SALT";

    // 网络状态监听对象
    private NetworkChangeReceiver networkReceiver;

    private HttpDNS(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    private static synchronized HttpDNS getInstance(Context context, String accountId) {
        if(instance == null) {
            instance = new HttpDNS(context, accountId);
        }
        return instance;
    }

    public final static HttpDNSService getService(Context context, String accountId) {
        return initService(context, accountId, false);
    }

    public final static HttpDNSService getService(Context context, String accountId, boolean forceLoadCache) {
        return initService(context, accountId, forceLoadCache);
    }

    private static HttpDNSService initService(Context context, String accountId, boolean forceLoadCache) {
        // Runs on every call, but getInstance keeps the context and accountId from the first call.
        instance = HttpDNS.getInstance(context, accountId);
        if (service == null) {
            // Double-checked creation: service is volatile, so a thread that sees it non-null sees
            // it fully built. hostConfig is rebuilt and loaded only by calls that saw service null
            // at the outer check, so forceLoadCache matters only for those calls.
            synchronized (HttpDNSService.class) {
                if (service == null) {
                    service = new HttpDNSService(instance, DnsCacheManager.getInstance());
                }
                // 初始化域名配置管理器，加载配置
                hostConfig = new HostConfigManager(context, forceLoadCache);
                hostConfig.load(context, accountId);
            }
        }

        // 启动超优化配置加载对象
        if (xtqEnabled.get()) {
            RemoteConfigLoader configLoader = new RemoteConfigLoader(context, accountId);
            configLoader.load();
        }
        return service;
    }

    public Context getContext() {
        return context;
    }

    public String getAccountId() {
        return accountId;
    }
    
    /**
     * 上报统计信息
     *
     * @param params 参数列表「code，msg]
     */
    protected void reportStat(final Map<String, String> params) {
        // Reports go to path /v1/r on the hy HTTP host through the callback form of the request,
        // and the outcome is only logged.
        final String url = UrlBuilder.build(hostOption.getHyHttpHost(),
                "/v1/r", false);
        HttpRequester.request(context, url, params, new ResponseCallback() {
            @Override
            protected void onSuccess(JSONObject resJson, int statusCode, String response) {
                HttpDnsLogger.info("httpdns", "report request %s success!", url);
            }
            
            @Override
            protected void onFailure(JSONObject resJson, int statusCode, String responseString, Throwable t) {
                HttpDnsLogger.info("httpdns", "report request %s Fail!!!", url);
            }
        });
    }
    
    /**
     * 设置是否开启调试日志
     *
     * @param enable 是否开启日志
     */
    protected void setLogEnabled(boolean enable) {
        HttpDnsLogger.setEnabled(context, enable);
    }
    
    /**
     * 注册网络状态监听对象
     */
    protected void registerNetworkReceiver() {
        // Each call creates and registers a new receiver and replaces the stored reference to the
        // previous one.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver(this);
        context.registerReceiver(networkReceiver, filter);
    }
    
    /**
     * 注销网络状态监听对象
     */
    protected void unregisterNetworkReceiver() {
        // Does nothing if registerNetworkReceiver was never called; the reference is kept after
        // unregistering.
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }
    
    /**
     * 通过Http请求解析域名
     *
     * @param hosts 需要解析的域名列表
     * @param asyncRequest 是否异步请求
     */
    protected void resolveHosts(String[] hosts, boolean asyncRequest) {
        // A null or empty host array sends no request at all.
        if (hosts == null || hosts.length < 1) {
            return;
        }
        
        StringBuilder params = new StringBuilder();
        String isp = "", netType = "", ldns = "", ipv4source = "";
        // Network details are best effort. If any lookup throws, the values not yet read stay
        // empty strings and the request still goes out. ipSource is only read on a known network
        // type other than wifi.
        try {
            ldns = NetworkUtils.getLdns(context);
            isp = NetworkUtils.getIsp(context);
            netType = NetworkUtils.getNetType(context);
            if (StringUtils.isNotEmpty(netType)) {
                if (!"wifi".equalsIgnoreCase(netType)) {
                    ipv4source = NetworkUtils.getIpSource(context);
                    if (StringUtils.isEmpty(ipv4source)) ipv4source = "";
                }
            }
        } catch (Exception e) {
            HttpDnsLogger.info("httpdns", "get phone info error!");
            HttpDnsLogger.error("httpdns", "HDNS Error: %s", ErrorCode.HDNS_303);
        }
        
        String hostList = StringUtils.join(hosts, ",");
        // Example: hosts a.com and b.com give
        // dn=a.com,b.com&accountId=…&ipSource=&isp=…&net=wifi&ldns=…&valid=hash("a.com,b.com" +
        // salt).
        params
            .append("dn=").append(hostList).append("&")
            .append("accountId=").append(instance.getAccountId()).append("&")
            .append("ipSource=").append(ipv4source).append("&")
            .append("isp=").append(isp).append("&")
            .append("net=").append(netType).append("&")
            .append("ldns=").append(ldns).append("&")
            .append("valid=").append(HashUtil.hash(hostList + salt));
        
        // Hosts from HostConfigManager take precedence over the hostOption defaults, and a
        // configured http host replaces the HTTP URL's host.
        String httpHost = HostConfigManager.getHost(this.context, "http");
        String httpsHost = HostConfigManager.getHost(this.context, "https");
        
        String httpUrl = UrlBuilder.build(hostOption.getHyHttpHost(),
                "/v1/d", false);
        String httpsUrl = UrlBuilder.build(hostOption.getHyHttpsHost(),
                "/v1/d", true);
        
        if (StringUtils.isNotEmpty(httpHost)) {
            httpUrl = UrlBuilder.build(httpHost, "/v1/d", false);
        }
        
        if (StringUtils.isNotEmpty(httpsHost)) {
            int index = httpsHost.indexOf(":");
            if (index > 0) {
                String port = httpsHost.substring(index);
                httpsHost = httpsHost.substring(0, index);
                try {
                    httpsUrl = UrlBuilder.build(new URL(httpsUrl).getHost() + port,
                            "/v1/d", true);
                } catch (MalformedURLException e) {}
            }
        }
        
        // Synchronous path: up to three HTTP attempts, retrying only on IOException and reporting
        // HDNS_102 for each failure. If the response is null or empty, or cacheResponse hits a
        // JSONException, one HTTPS attempt follows and its result is cached if usable.
        if (!asyncRequest) {
            int retry = 3;
            String response = null;
            while (retry > 0) {
                try {
                    HttpDnsLogger.info("httpdns", "request url: %s", httpUrl);
                    response = HttpRequester.request(httpUrl, params.toString(), context);
                    break;
                } catch (IOException e) {
                    retry --;
                    HttpDnsLogger.error("httpdns", "HDNS Error: %s", ErrorCode.HDNS_102);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", ErrorCode.HDNS_102.getCode());
                    map.put("msg", e.getMessage());
                    reportStat(map);
                }
            }
            if (!cacheResponse(response)) {
                try {
                    HttpDnsLogger.info("httpdns", "request url: %s, ip: %s", httpsUrl, httpsHost);
                    response = HttpRequester.request(httpsHost, httpsUrl, params.toString(), context);
                } catch (IOException e) {
                    HttpDnsLogger.error("httpdns", "HDNS Error: %s", ErrorCode.HDNS_102);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", ErrorCode.HDNS_102.getCode());
                    map.put("msg", e.getMessage());
                    reportStat(map);
                }
                cacheResponse(response);
            }
        } else {
            // Final copies so the callbacks can capture them. In the asynchronous path there are
            // no retries, and the HTTPS request is only made from the HTTP success callback after
            // cacheResponse returns false.
            final String url = httpUrl;
            final String httpsUrlFinal = httpsUrl;
            final String httpsHostFinal = httpsHost;
            HttpRequester.request(context, httpUrl, params.toString(), new ResponseCallback() {
                @Override
                protected void onSuccess(JSONObject resJson, int statusCode, String response) {
                    HttpDnsLogger.info("httpdns", "request %s success!", url);
                    if (!HttpDNS.this.cacheResponse(response)) {
                        HttpDnsLogger.info("httpdns", "request url: %s, ip: %s", httpsUrlFinal, httpsHostFinal);
                        HttpRequester.request(context, httpsHostFinal, httpsUrlFinal, params.toString(),
                                new ResponseCallback() {
                            @Override
                            protected void onSuccess(JSONObject resJson, int statusCode, String response) {
                                HttpDnsLogger.info("httpdns", "ssl request %s success!", httpsUrlFinal);
                                HttpDNS.this.cacheResponse(response);
                            }

                            @Override
                            protected void onFailure(JSONObject resJson, int statusCode, String responseString, Throwable t) {
                                HttpDnsLogger.info("httpdns", "ssl request %s Fail!!!", httpsUrlFinal);
                            }
                        });
                    }
                }
                
                @Override
                protected void onFailure(JSONObject resJson, int statusCode, String responseString, Throwable t) {
                    HttpDnsLogger.info("httpdns", "request %s Fail!!!", url);
                    // A failed request falls back to HTTPS as an answer that caches nothing does.
                    onSuccess(resJson, statusCode, null);
                }
            });
        }
    }
    
    /**
     * Parses {"res":[{"dn":…,"ttl":…,"ips":[…]}]} into IpDomain objects and saves the whole list
     * in one call. Returns false for a null or empty response or a JSONException, which is
     * reported as HDNS_101. Any other exception is ignored and a non-empty response still counts
     * as true, so no HTTPS fallback follows.
     */
    private boolean cacheResponse(String response) {
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray resArray = json.getJSONArray("res");
                List<IpDomains.IpDomain> list = new ArrayList<IpDomains.IpDomain>();
                for (int i = 0, len = resArray.length(); i < len; i++) {
                    JSONObject resItem = resArray.getJSONObject(i);
                    IpDomains ipDomains = new IpDomains();
                    // IpDomain is an inner class, so each item needs an IpDomains instance to
                    // create it.
                    IpDomains.IpDomain ipDomain = ipDomains.new IpDomain();
                    ipDomain.setDomainName(resItem.getString("dn"));
                    ipDomain.setTtl(resItem.getString("ttl"));
                    // 处理解析到的IP列表
                    JSONArray ipArray = resItem.getJSONArray("ips");
                    int size = ipArray.length();
                    List<String> listIp = new ArrayList<String>(size);
                    for (int j = 0; j < size; j++) {
                        listIp.add(ipArray.getString(j));
                    }
                    ipDomain.setIps(listIp);
                    list.add(ipDomain);
                }
                // 缓存解析结果
                DnsCacheManager.getInstance().save(list);
            } catch (JSONException e) {
                HttpDnsLogger.error("httpdns", e, "HDNS Error: %s", ErrorCode.HDNS_101);
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", ErrorCode.HDNS_101.getCode());
                map.put("msg", e.getMessage());
                reportStat(map);

                return false;
            } catch (Exception e) {}
        }
        // Reached after a successful save, for an empty response, and after an exception other
        // than JSONException.
        return StringUtils.isNotEmpty(response);
    }

    /**
     * 禁用超优化
     */
    public static void disableXtq() {
        // Only stops later initService calls from starting a RemoteConfigLoader.
        xtqEnabled.set(false);
    }

    public static HostOption getHostOption() {
        return hostOption;
    }


    /**
     * 开启DebugMode，需调用方自行保证安全性，域名参数非空，只在DebugMode为true时生效
     */
    public static void openDebugMode(HostOption option){
        // Ignored unless option is non-null and in debug mode. Otherwise its four hosts are copied
        // into the shared hostOption, so later URLs use them.
        if(null != option && option.isDebugMode()){
            hostOption.setDebugMode(true);
            hostOption.setHyHttpHost(option.getHyHttpHost());
            hostOption.setHyHttpsHost(option.getHyHttpsHost());
            hostOption.setXtqHttpHost(option.getXtqHttpHost());
            hostOption.setXtqHttpsHost(option.getXtqHttpsHost());
        }
    }

    public static void openDebugMode() {
        // Same copy as above, but taken from HostOption.debugOption() and applied without any
        // check.
        HostOption option = HostOption.debugOption();
        hostOption.setDebugMode(true);
        hostOption.setHyHttpHost(option.getHyHttpHost());
        hostOption.setHyHttpsHost(option.getHyHttpsHost());
        hostOption.setXtqHttpHost(option.getXtqHttpHost());
        hostOption.setXtqHttpsHost(option.getXtqHttpsHost());
    }
}
