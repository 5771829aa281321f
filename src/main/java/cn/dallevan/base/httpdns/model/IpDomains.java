/*
 * Describes a DNS lookup result for Gson. The inner IpDomain holds one domain name, its list of IP
 * address strings and a TTL kept as text, read from the JSON keys dn, ips and ttl. An IpDomain can
 * be duplicated through copy or clone.
 */
package cn.dallevan.base.httpdns.model;

import cn.dallevan.base.httpdns.core.ErrorCode;
import cn.dallevan.base.httpdns.core.json.DnsModel;
import cn.dallevan.base.httpdns.core.util.HttpDnsLogger;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IpDomains implements DnsModel {

    /**
     * A non-static inner class, so every IpDomain instance is bound to an enclosing IpDomains
     * instance.
     */
    public class IpDomain implements Cloneable {

        final private String tag = IpDomain.class.getSimpleName();

        @SerializedName(value = "dn")
        private String domainName;

        @SerializedName(value = "ips")
        private List<String> ips;

        @SerializedName(value = "ttl")
        private String ttl;

        @Override
        public Object clone() {
            return copy();
        }

        public String getDomainName() {
            return domainName;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }

        public List<String> getIps() {
            return ips;
        }

        public void setIps(List<String> ips) {
            this.ips = ips;
        }

        public String getTtl() {
            return ttl;
        }

        public void setTtl(String ttl) {
            this.ttl = ttl;
        }

        /**
         * Makes a shallow copy through Object.clone, so the copy and the original share the same
         * ips list object and a change to its contents shows in both. If cloning throws, HDNS_302
         * is logged and null is returned, and clone passes that null on unchanged.
         */
        public IpDomain copy() {
            IpDomain ipDomain = null;
            try {
                ipDomain = (IpDomain) super.clone();
            } catch (CloneNotSupportedException e) {
                HttpDnsLogger.error(tag,"HDNS Error: %s",ErrorCode.HDNS_302);
            }
            return ipDomain;
        }

        @Override
        public String toString() {
            return "IpDomain{" +
                    "dn='" + domainName + '\'' +
                    ", ips=" + ips +
                    ", ttl='" + ttl + '\'' +
                    '}';
        }
    }
}
