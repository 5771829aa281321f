/*
 * Public entry point for HTTP-based DNS lookups. Each lookup reads DnsCache and asks the HttpDNS
 * backend to refresh when the cache state calls for it. When no IP is left, it falls back to
 * system DNS through the registered DegradationFilters. Synchronous lookups re-read the cache
 * after the backend call returns, while asynchronous ones return what the cache already held and
 * let the backend fill it later. The getIpByHost variants return only the first IP and can first
 * report a caller-supplied IP as unusual.
 */
package cn.dallevan.base.httpdns;

import cn.dallevan.base.httpdns.cache.DnsCache;
import cn.dallevan.base.httpdns.core.ErrorCode;
import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import cn.dallevan.base.httpdns.core.util.StringUtils;
import cn.dallevan.base.httpdns.model.IpDomains;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpDNS主服务
 *
 */
public class HttpDNSService {
	private final static String TAG = HttpDNSService.class.getSimpleName();
    private HttpDNS httpDNS;
	private DnsCache<IpDomains.IpDomain> cache;
	// 是否解析过期IP
    private boolean expiredIpEnabled = false;
    // 是否默认启用网络状态监听
    private boolean networkWatching = true;
    // 降级过滤器列表
    private List<DegradationFilter> degradationFilters;
	
	/**
	 * HttpDNSService构造函数
	 * @param hdns hdns实例
	 * @param cache 解析结果缓存
	 */
	protected HttpDNSService(HttpDNS hdns, DnsCache cache) {
		this.degradationFilters = new ArrayList<DegradationFilter>();
		
		httpDNS = hdns;
		this.cache = cache;
	}
	
    public HttpDNS getHttpDNS() {
        return httpDNS;
    }
	
	/**
	 * 预解析域名，缓存在HttpDNS中
	 *
	 * @param hosts 待解析的域名列表
	 */
	public void setPreResolveHosts(List<String> hosts) {
		if (hosts == null || hosts.size() < 1) {
			return;
		}
		
		HttpDnsLogger.info(TAG, "init hostList: %s", hosts);
		// Always asynchronous, so this returns before the hosts are resolved.
		getHttpDNS().resolveHosts(hosts.toArray(new String[0]), true);
	}
	
	/**
	 * 同步请求域名对应的Ip
	 *
	 * @param host 解析的域名
	 * @param referIP 从用户的请求中采集到的一个IP，非空时作为异常IP上报
	 * @return IP地址，可能为null
	 */
	public String getIpByHost(String host, String referIP) {
		// The mark is made before resolve runs, so it precedes this lookup's cache reads.
		reportUnusualIp(host, referIP);
		List<String> ips = resolve(host, false);
		return (ips != null && ips.size() > 0) ? ips.get(0) : null;
	}
	
	/**
	 * 同步请求域名对应的Ip
	 *
	 * @param host 解析的域名
	 * @return IP地址，可能为null
	 */
	public String getIpByHost(String host) {
		return getIpByHost(host, null);
	}
	
	/**
	 * 异步域名解析，先返回缓存中的解析结果，解析请求异步进行
	 *
	 * @param host 解析的域名
	 * @param referIP 从用户的请求中采集到的一个IP，非空时作为异常IP上报
	 * @return IP地址，可能为null
	 */
	public String getIpByHostAsync(String host, String referIP) {
		reportUnusualIp(host, referIP);
		List<String> ips = resolve(host, true);
		return (ips != null && ips.size() > 0) ? ips.get(0) : null;
	}
	
	/**
	 * 异步域名解析，先返回缓存中的解析结果，解析请求异步进行
	 *
	 * @param host 解析的域名
	 * @return IP地址，可能为null
	 */
	public String getIpByHostAsync(String host) {
		return getIpByHostAsync(host, null);
	}
	
	/**
	 * 同步域名解析，返回域名的所有IP列表
	 *
	 * @param host 域名
	 * @return IP列表，可能为null
	 */
	public String[] getIpsByHost(String host) {
		List<String> ips = resolve(host, false);
		// Unlike getIpByHost, an empty list gives an empty array rather than null.
		return ips != null ? ips.toArray(new String[0]) : null;
	}
	
	/**
	 * 异步域名解析，返回域名的所有IP列表
	 *
	 * @param host 域名
	 * @return IP列表，可能为null
	 */
	public String[] getIpsByHostAsync(String host) {
		List<String> ips = resolve(host, true);
		return ips != null ? ips.toArray(new String[0]) : null;
	}
	
	/**
	 * 设置是否监听网络变化情况
	 *
	 * @param watch 是否监听
	 */
	public void watchNetwork(boolean watch) {
		if (watch) {
			getHttpDNS().registerNetworkReceiver();
		} else {
			getHttpDNS().unregisterNetworkReceiver();
		}
		// Records the last requested state after delegating the register or unregister to HttpDNS.
		networkWatching = watch;
	}
	
	/**
	 * 设置降级过滤器
	 *
	 * @param degradationFilter 降级过滤处理类
	 */
	public void setDegradationFilter(DegradationFilter degradationFilter) {
		// Filters accumulate and none replaces another; resolve asks every one of them.
		degradationFilters.add(degradationFilter);
	}
	
	/**
	 * 设置是否解析已过期IP，默认false
	 *
	 * @param enabled true解析，false不解析
	 */
	public void setExpiredIPEnabled(boolean enabled){
		expiredIpEnabled = enabled;
	}
	
	/**
	 * 设置是否开启调试日志
	 *
	 * @param enable 是否开启日志
	 */
	public void setLogEnabled(boolean enable) {
		getHttpDNS().setLogEnabled(enable);
	}
	
	private void reportUnusualIp(String hostname, String ip) {
		// A null or empty ip skips both the cache mark and the HDNS_201 report.
		if (StringUtils.isEmpty(ip)) {
			return;
		}
		
		cache.markUnusualIp(hostname, ip);
		
		HttpDnsLogger.info(TAG, "unusualIp: %s", ip);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", ErrorCode.HDNS_201.getCode());
		map.put("msg", ip);
		getHttpDNS().reportStat(map);
	}
	
	/*
	 * 域名解析，缓存无效或已过期时请求HttpDNS接口，仍无结果时按降级过滤器使用本地DNS
	 */
	private List<String> resolve(String host, boolean asyncRequest) {
		// A null or empty host returns null without touching the cache, the backend or the
		// filters.
		if (StringUtils.isEmpty(host)) {
			return null;
		}
		
		List<String> ips = cache.getIps(host);
		
		boolean isValid = cache.isValid(host);
		boolean isExpired = cache.isExpired(host);
		// With no cache entry, this host alone is resolved when the cache reports it invalid or
		// expired. With an expired entry, every cached host is re-resolved in one request. Only
		// synchronous calls re-read ips afterwards; asynchronous ones keep the list read before
		// the refresh.
		if (!cache.hasEntry(host)) {
			if (!isValid || (!expiredIpEnabled && isExpired)) {
				httpDNS.resolveHosts(new String[]{host}, asyncRequest);
				if (!asyncRequest) {
					ips = cache.getIps(host);
				}
			} else if (isExpired) {
				httpDNS.resolveHosts(new String[]{host}, asyncRequest);
				if (!asyncRequest) {
					ips = cache.getIps(host);
				}
			}
		} else if (isExpired) {
			List<String> hosts = cache.getAllHosts();
			httpDNS.resolveHosts(hosts.toArray(new String[0]), asyncRequest);
			if (!asyncRequest) {
				ips = cache.getIps(host);
			}
		}
		
		// Fallback when no IPs remain: each filter that returns true adds one system DNS address.
		// If the lookup fails while ips is still null, the list becomes just the host name. For
		// example, "a.com" with nothing cached, one agreeing filter and an UnknownHostException
		// yields ["a.com"].
		if (ips == null || ips.size() < 1) {
			for (DegradationFilter degradationFilter : degradationFilters) {
				if (degradationFilter.shouldDegradeHttpDNS(host)) {
					try {
						String hostAddress = InetAddress.getByName(host).getHostAddress();
						if (ips == null) {
							ips = new ArrayList<String>();
						}
						ips.add(hostAddress);
					} catch (UnknownHostException e) {
						HttpDnsLogger.error(TAG, "HDNS Error: %s", ErrorCode.HDNS_301);
					} catch (Exception e) {
						HttpDnsLogger.info(TAG, "domain %s cannot be resolved.", host);
					} finally {
						if (ips == null) {
							ips = new ArrayList<String>();
							ips.add(host);
						}
					}
				}
			}
		}
		
		return ips;
	}
	
	/**
	 * Consulted only after the cache and HttpDNS have left no IPs for the host.
	 */
	public static interface DegradationFilter {
		/**
		 * 是否需要降级
		 *
		 * @param hostName 当前请求的域名
		 * @return true本地DNS，false为默认HTTPDNS
		 */
		public boolean shouldDegradeHttpDNS(String hostName);
	}
}
