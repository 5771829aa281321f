/*
 * Process-wide in-memory cache of HttpDNS answers. save stores each domain's IP list with an
 * absolute expiry on the elapsedRealtime clock, and the read methods look entries up by domain
 * name. Entries are never deleted; they are only replaced by a later save for the same domain or
 * thinned by markUnusualIp. Each entry owns a copied IP list and locks on that list, so getIps and
 * markUnusualIp can run from different threads.
 */
package cn.dallevan.base.httpdns.cache;

import android.os.SystemClock;

import cn.dallevan.base.httpdns.model.IpDomains;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的解析结果缓存，按域名保存IP列表及其过期时间
 */
public class DnsCacheManager implements DnsCache<IpDomains.IpDomain> {
    private static final DnsCacheManager instance = new DnsCacheManager();

    private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    public static DnsCacheManager getInstance() {
        return instance;
    }

    @Override
    public void save(List<IpDomains.IpDomain> results) {
        long now = SystemClock.elapsedRealtime();
        for (IpDomains.IpDomain domain : results) {
            long ttl;
            try {
                ttl = Long.parseLong(domain.getTtl());
            } catch (NumberFormatException e) {
                // A TTL that is not a number, or is null, counts as 0, so the entry is expired as
                // soon as it is saved.
                ttl = 0;
            }
            List<String> ips = domain.getIps() != null ? domain.getIps() : new ArrayList<String>();
            // Expiry is now plus the TTL in seconds converted to milliseconds: a TTL of "60" saved
            // at elapsedRealtime 5000 expires at 65000. The list is copied, so later changes to
            // the parsed result do not reach the cache.
            entries.put(domain.getDomainName(), new Entry(new ArrayList<String>(ips), now + ttl * 1000));
        }
    }

    @Override
    public List<String> getIps(String host) {
        Entry entry = entries.get(host);
        if (entry == null) {
            return null;
        }
        synchronized (entry.ips) {
            return new ArrayList<String>(entry.ips);
        }
    }

    @Override
    public boolean isValid(String host) {
        Entry entry = entries.get(host);
        // Once markUnusualIp has removed every IP of an entry, the entry still exists (hasEntry is
        // true) but is not valid.
        return entry != null && !entry.ips.isEmpty();
    }

    @Override
    public boolean isExpired(String host) {
        Entry entry = entries.get(host);
        // Uses elapsedRealtime, like save; that clock keeps counting through sleep and ignores
        // wall-clock changes.
        return entry == null || SystemClock.elapsedRealtime() >= entry.expireAt;
    }

    @Override
    public boolean hasEntry(String host) {
        return entries.containsKey(host);
    }

    @Override
    public List<String> getAllHosts() {
        return new ArrayList<String>(entries.keySet());
    }

    @Override
    public void markUnusualIp(String host, String ip) {
        Entry entry = entries.get(host);
        if (entry != null) {
            synchronized (entry.ips) {
                entry.ips.remove(ip);
            }
        }
    }

    private static class Entry {
        final List<String> ips;
        final long expireAt;

        Entry(List<String> ips, long expireAt) {
            this.ips = ips;
            this.expireAt = expireAt;
        }
    }
}
