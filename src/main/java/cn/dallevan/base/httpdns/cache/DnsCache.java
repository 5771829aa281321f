package cn.dallevan.base.httpdns.cache;

import java.util.List;

/**
 * 域名解析结果缓存
 *
 * @param <T> 缓存的解析结果类型
 */
public interface DnsCache<T> {

    /**
     * 保存解析结果，同一域名的旧结果被替换
     */
    void save(List<T> results);

    /**
     * @return 域名缓存的IP列表（副本），无缓存时为null
     */
    List<String> getIps(String host);

    /**
     * @return 是否有可用的IP
     */
    boolean isValid(String host);

    /**
     * @return 缓存是否已超过TTL，无缓存时为true
     */
    boolean isExpired(String host);

    boolean hasEntry(String host);

    List<String> getAllHosts();

    /**
     * 标记异常IP，之后不再返回该IP
     */
    void markUnusualIp(String host, String ip);
}
