/*
 * Ignores objName and reads the manifest meta-data through AppInfo on every call, without caching.
 * When no Context is held or the value is empty it logs an error and returns null, so URL builders
 * must handle null.
 */
package cn.melbenex.sdk.net.host;

import android.content.Context;

import cn.dallevan.device.AppInfo;
import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.utils.AppContext;
import cn.melbenex.sdk.utils.StringUtils;

/**
 * 所有 XData 对象共用一个服务器：manifest meta-data cn.dallevan.serverUrl 的地址（补齐结尾的 '/'）。
 * 未配置时返回 null。
 */
public class DefaultHostProvider implements HostProvider {
    private static NGLog log = NGLog.createNGLog(DefaultHostProvider.class.getName());

    private static final String SERVER_URL_KEY = "cn.dallevan.serverUrl";

    @Override
    public String getHost(String objName) {
        Context context = AppContext.getContext();
        String serverUrl = context == null ? null : AppInfo.getMetaData(context, SERVER_URL_KEY);
        if (StringUtils.isEmpty(serverUrl)) {
            log.e("meta-data " + SERVER_URL_KEY + " is not set");
            return null;
        }
        // Example: a value "a/b" is returned as "a/b/".
        return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }
}
