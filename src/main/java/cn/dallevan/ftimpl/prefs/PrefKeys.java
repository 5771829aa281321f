/*
 * Holds the string keys used for locally persisted values; most share the "cn.dallevan.pref."
 * prefix.
 */
package cn.dallevan.ftimpl.prefs;

public class PrefKeys {
    private static final String prefix = "cn.dallevan.pref.";

    public static final String accountId = prefix + "account_id";
    public static final String configMd5 = prefix + "config_md5";
    public static final String sdkInfo = prefix + "si";
    public static final String channelVersion = prefix + "cver";
    public static final String configCheckTime = prefix + "config_check_time";
    public static final String lastState = prefix + "last_xxxx_yyy";
    /**
     * Unlike the keys above, this one carries no prefix.
     */
    public static final String dnsHostMap = "dns_host_map";

    /**
     * 本地持久保存的key，存储渠道是否是mock渠道。
     */
    public static final String isFromMockChannel ="prefs_key_is_from_mock_channel";
    
    
}
