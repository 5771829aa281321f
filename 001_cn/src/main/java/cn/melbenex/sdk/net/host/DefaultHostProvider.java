package cn.melbenex.sdk.net.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.utils.AppContext;
import cn.melbenex.sdk.utils.StringUtils;

/**
 * 所有 XData 对象共用一个服务器：manifest meta-data cn.dallevan.serverUrl 的地址（补齐结尾的 '/'）。
 * 未配置时返回 null。
 */
public class DefaultHostProvider implements HostProvider2 {
    private static NGLog log = NGLog.createNGLog(DefaultHostProvider.class.getName());

    private static final String SERVER_URL_KEY = "cn.dallevan.serverUrl";

    @Override
    public String getHost(String objName) {
        String serverUrl = readServerUrl(AppContext.getContext());
        if (StringUtils.isEmpty(serverUrl)) {
            log.e("meta-data " + SERVER_URL_KEY + " is not set");
            return null;
        }
        return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    private static String readServerUrl(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(SERVER_URL_KEY);
        } catch (Exception e) {
            log.w(e);
            return null;
        }
    }
}
