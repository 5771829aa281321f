/*
 * Applies server-sent settings one key at a time. Numeric keys are read with getAsInt and the last
 * four text keys with getAsString, and each value goes to its RemoteConfig setter. The class keeps
 * no state beyond its single instance and logger.
 */
package cn.melbenex.sdk.store;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.report2.RemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 应用远程下发的 clientConfig：其中与 RemoteConfig 同名的键（blackList、maxUpload 等）写入 RemoteConfig，
 * RemoteConfig 的 setter 同时把它们存进偏好。未下发的键保持原值。
 */
public class ConfigStore {
    private static NGLog log = NGLog.createNGLog(ConfigStore.class.getName());

    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    public void update(JsonObject clientConfig) {
        // A missing key makes get return null and is skipped. A key sent as JSON null comes back
        // as JsonNull, so it passes this check and its getAsInt or getAsString throws.
        if (clientConfig == null) {
            return;
        }
        RemoteConfig config = RemoteConfig.getInstance();
        try {
            JsonElement e;
            // The lines run top to bottom and one exception ends them all, so a text maxUpload
            // such as "abc" leaves maxStoreSize through notCoreEvents unchanged even when they
            // were sent.
            if ((e = clientConfig.get("heartTime")) != null) config.setHeartTime(e.getAsInt());
            if ((e = clientConfig.get("uploadTime")) != null) config.setUploadTime(e.getAsInt());
            if ((e = clientConfig.get("retryCount")) != null) config.setRetryCount(e.getAsInt());
            if ((e = clientConfig.get("maxUpload")) != null) config.setMaxUpload(e.getAsInt());
            if ((e = clientConfig.get("maxStoreSize")) != null) config.setMaxStoreSize(e.getAsInt());
            if ((e = clientConfig.get("expire")) != null) config.setExpire(e.getAsInt());
            if ((e = clientConfig.get("blackList")) != null) config.setBlackList(e.getAsString());
            if ((e = clientConfig.get("discardStrategy")) != null) config.setDiscardStrategy(e.getAsString());
            if ((e = clientConfig.get("forbiddenKeys")) != null) config.setForbiddenKeys(e.getAsString());
            if ((e = clientConfig.get("notCoreEvents")) != null) config.setNotCoreEvents(e.getAsString());
        } catch (Exception ex) {
            // 类型不符的值：已应用的保留，其余跳过
            log.w(ex);
        }
    }
}
