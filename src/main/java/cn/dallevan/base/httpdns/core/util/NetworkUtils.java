/*
 * Reads facts about the device's current network for HttpDNS requests: the first DNS server of the
 * active link, the operator name, the network type name, a local IPv4 address and whether a
 * connection is up. The string getters return "" when nothing can be read, except getIpSource,
 * which returns null.
 */
package cn.dallevan.base.httpdns.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 解析请求附带的手机网络信息
 */
public class NetworkUtils {

    /**
     * @return 当前网络的本地DNS服务器地址，取不到时为""
     */
    public static String getLdns(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23 or later. With no active network, getLinkProperties
        // returns null and this yields "".
        LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
        if (properties == null) {
            return "";
        }
        List<InetAddress> servers = properties.getDnsServers();
        // Only the first configured DNS server is reported.
        return servers.isEmpty() ? "" : servers.get(0).getHostAddress();
    }

    /**
     * @return 运营商名称，取不到时为""
     */
    public static String getIsp(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * @return 当前网络类型（如 "wifi"、"mobile"），无网络时为""
     */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Type names are lowercased, so "WIFI" becomes "wifi" and "MOBILE" becomes "mobile".
        return info != null && info.getTypeName() != null ? info.getTypeName().toLowerCase() : "";
    }

    /**
     * @return 本机的IPv4地址（非回环），没有时为null
     */
    public static String getIpSource(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface enumeration order,
                    // whichever interface it belongs to; IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Enumeration errors are logged and fall through to null.
            HttpDnsLogger.exception("NetworkUtils", e, "get ip source error");
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Only a connected network counts as available; one that is still connecting does not.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
