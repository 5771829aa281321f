/*
 * Holds the four HttpDNS server hosts and a debug flag. defaultOption fills all four hosts with
 * the same value: the authority of the serverUrl manifest entry, read through the application
 * context. HostConfigManager.load also calls serverHost directly, so both read the same address.
 */
package cn.dallevan.base.httpdns;

import android.content.Context;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.device.AppInfo;

import java.net.URL;

/**
 * HttpDNS服务端域名配置（host[:port]），取自与SDK服务端相同的 manifest 配置 cn.dallevan.serverUrl
 */
public class HostOption {
    private static final String SERVER_URL_KEY = "cn.dallevan.serverUrl";

    private String hyHttpHost;
    private String hyHttpsHost;
    private String xtqHttpHost;
    private String xtqHttpsHost;
    private boolean debugMode;

    /**
     * Reads the manifest through AppContextHelper, so the application context must be set before
     * this runs. A missing or malformed URL leaves all four hosts null.
     */
    public static HostOption defaultOption() {
        String host = serverHost(AppContextHelper.appContext());
        HostOption option = new HostOption();
        option.setHyHttpHost(host);
        option.setHyHttpsHost(host);
        option.setXtqHttpHost(host);
        option.setXtqHttpsHost(host);
        return option;
    }

    /**
     * Same hosts as defaultOption, with debugMode switched on.
     */
    public static HostOption debugOption() {
        HostOption option = defaultOption();
        option.setDebugMode(true);
        return option;
    }

    /**
     * 配置的服务端地址中的 host[:port]，未配置时为null
     */
    static String serverHost(Context context) {
        String serverUrl = AppInfo.getMetaData(context, SERVER_URL_KEY);
        if (serverUrl == null || serverUrl.length() == 0) {
            return null;
        }
        try {
            return new URL(serverUrl).getAuthority();
        } catch (Exception e) {
            return null;
        }
    }

    public String getHyHttpHost() {
        return hyHttpHost;
    }

    public void setHyHttpHost(String hyHttpHost) {
        this.hyHttpHost = hyHttpHost;
    }

    public String getHyHttpsHost() {
        return hyHttpsHost;
    }

    public void setHyHttpsHost(String hyHttpsHost) {
        this.hyHttpsHost = hyHttpsHost;
    }

    public String getXtqHttpHost() {
        return xtqHttpHost;
    }

    public void setXtqHttpHost(String xtqHttpHost) {
        this.xtqHttpHost = xtqHttpHost;
    }

    public String getXtqHttpsHost() {
        return xtqHttpsHost;
    }

    public void setXtqHttpsHost(String xtqHttpsHost) {
        this.xtqHttpsHost = xtqHttpsHost;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
