package cn.dallevan.base.httpdns.core.json;

/**
 * 标记接口：HttpDNS接口返回的数据模型
 */
public interface DnsModel {
}
