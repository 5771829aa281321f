/*
 * Applies a system-config response: it makes sure an "si" value is stored (taking it from the
 * response only the first time), records a positive configCheckTime, and then handles the
 * clientConfig section. The agaConfig part is parsed with Gson and its values are copied onto the
 * shared SdkConfig, with two intervals scaled from seconds to milliseconds. The full clientConfig
 * is then written to a file in the app's files directory through SafeFile and handed to
 * ConfigStore, unless needEmptyConfig asks for the saved file to be deleted instead. handleData
 * returns true when a clientConfig object was present and false when it was missing or when no si
 * could be obtained.
 */
package cn.melbenex.sdk.config.system;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.config.SdkConfig;
import cn.melbenex.sdk.device.AccountInfo;
import cn.melbenex.sdk.request.BaseConfigHandler;
import cn.melbenex.sdk.security.file.SafeFile;
import cn.melbenex.sdk.store.ConfigStore;
import cn.melbenex.sdk.utils.AppContext;
import cn.melbenex.sdk.utils.StringUtils;
import cn.melbenex.sdk.utils.pref.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;

public class SystemConfigHandler extends BaseConfigHandler {

    private static final String responseTag = "SystemConfigResponse";
    private static NGLog log = NGLog.createNGLog(SystemConfigHandler.class.getName());
    /**
     * Resolved once when the class loads, from AppContext, so a context must be available before
     * this class is first used; configFilePath below is built from it as filesDir/clientConfig.
     */
    public static final String filesDir = AppContext.getContext().getFilesDir().getAbsolutePath();
    private static final String configFilePath = filesDir + File.separatorChar + "clientConfig";


    /**
     * Any failure, including a missing file, is ignored, and the result of delete is not checked.
     */
    private void deleteConfigFile() {
        try {
            new File(configFilePath).delete();
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty object writes nothing, so a previously saved file stays in place; write
     * errors are only logged. The JSON text is encoded with the platform default charset.
     */
    private void saveClientConfig(JsonObject clientConfig) {
        if (clientConfig == null || clientConfig.entrySet().isEmpty()) {
            return;
        }

        try {
            byte[] out = clientConfig.toString().getBytes();
            SafeFile safetyFile = new SafeFile(configFilePath, "cn.melbenex.xdatasdk.pref.config_md5");
            safetyFile.write(out);

        } catch (Exception e) {
            log.w(e);
        }
    }



    @Override
    protected boolean handleData(JsonObject data) {
        boolean ret = false;
        if (data == null) {
            return false;
        }

        // A locally stored si always wins: the response's si is read only when nothing is stored,
        // and once saved it is also pushed to AccountInfo, so later responses never replace it
        // here.
        String si = Prefs.store.getString("cn.melbenex.xdatasdk.pref.si", null);

        if (StringUtils.isEmpty(si)) {

            JsonElement siEle = data.get("si");
            if (siEle == null) {
                log.e("SI from remote is empty.");
                return false;
            }

            si = siEle.getAsString();

            if (StringUtils.isEmpty(si)) {
                log.e("SI from remote is empty.");
                return false;
            } else {
                Prefs.store.putString("cn.melbenex.xdatasdk.pref.si", si);
                AccountInfo.setSi(si);
            }
        }

        // A non-numeric configCheckTime is logged and skipped without failing the whole response;
        // zero or negative values leave the stored time unchanged.
        try {
            JsonElement element = data.get("configCheckTime");
            if (element != null) {
                long configCheckTime = element.getAsLong();
                if (configCheckTime > 0) {
                    Prefs.store.putLong("cn.melbenex.xdatasdk.pref.config_check_time", configCheckTime);
                }
            }
        } catch (Exception e) {
            log.w(e);
        }

        // Three outcomes: no clientConfig returns false; an empty object returns true but changes
        // nothing; otherwise agaConfig is applied and the config is saved or cleared, returning
        // true.
        JsonObject clientConfig = data.getAsJsonObject("clientConfig");
        if (clientConfig == null) {
            ret = false;
        } else if (clientConfig.entrySet().isEmpty()) {
            ret = true;
        } else {
            JsonObject agaConfig = clientConfig.getAsJsonObject("agaConfig");
            if (agaConfig != null) {
                Gson gson = new Gson();
                // Gson maps agaConfig onto a temporary SdkConfig, whose values are then copied
                // field by field onto the shared instance rather than replacing it.
                SdkConfig config = gson.fromJson(agaConfig, SdkConfig.class);
                SdkConfig.getInstance().setBatchSize(config.getBatchSize());
                // the remote intervals are given in seconds
                SdkConfig.getInstance().setUploadInterval(Integer.valueOf(config.getUploadInterval().intValue() * 1000));
                SdkConfig.getInstance().setUploadMode(config.getUploadMode());
                SdkConfig.getInstance().setMaxCacheSize(config.getMaxCacheSize());
                SdkConfig.getInstance().setMaxRetryCount(config.getMaxRetryCount());
                // Uses the same seconds-to-milliseconds scaling as the upload interval, so a
                // retryInterval of 5 becomes 5000.
                SdkConfig.getInstance().setRetryInterval(Integer.valueOf(config.getRetryInterval().intValue() * 1000));
                SdkConfig.getInstance().setMaxLogSize(config.getMaxLogSize());
                SdkConfig.getInstance().setLogLevel(config.getLogLevel());
                SdkConfig.getInstance().setNetworkType(config.getNetworkType());
                SdkConfig.getInstance().setDebugMode(config.getDebugMode());
                log.d("agaConfig=%s", agaConfig.toString());
            }

            // When needEmptyConfig is true, the saved file is deleted and both the save and
            // ConfigStore.update are skipped, although agaConfig above has already been applied
            // and the method still returns true.
            JsonPrimitive needEmptyConfigJson = clientConfig.getAsJsonPrimitive("needEmptyConfig");
            boolean needEmptyConfig = (needEmptyConfigJson != null && needEmptyConfigJson.getAsBoolean());
            if (needEmptyConfig) {
                deleteConfigFile();
                clientConfig = null;
            }

            if (clientConfig != null) {
                saveClientConfig(clientConfig);
                ConfigStore.getInstance().update(clientConfig);
            }
            ret = true;
        }

        return ret;
    }

}
