package cn.dallevan.ftimpl.protocol.host;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.device.AppInfo;

/**
 * Every code goes to the one server named by the app's manifest meta-data cn.dallevan.serverUrl
 * (e.g. http://127.0.0.1:18765/). Null when the setting is absent.
 */
public class DefaultHostProvider implements HostProvider {
    private static final String META_SERVER_URL = "cn.dallevan.serverUrl";

    @Override
    public String getHost(String code) {
        return AppInfo.getMetaData(AppContextHelper.appContext(), META_SERVER_URL);
    }
}
