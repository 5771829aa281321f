package cn.dallevan.base.httpdns.core;

/**
 * HttpDNS错误码，上报时作为 code 字段
 */
public enum ErrorCode {
    // 解析结果格式错误
    HDNS_101,
    // 解析请求失败
    HDNS_102,
    // 用户上报的异常IP
    HDNS_201,
    // 本地DNS降级解析失败
    HDNS_301,
    // 解析结果复制失败
    HDNS_302,
    // 获取手机网络信息失败
    HDNS_303;

    public String getCode() {
        return name();
    }
}
