/*
 * Common request parameters, serialized by Gson under short names: SDK version, os, API level,
 * game and channel ids, session id and a nested device snapshot. There is one lazily created
 * instance, and its fields are read when it is built. Only sessionId is read again later, on each
 * getInstance call while it is empty. Building it reads app resources through AppContextHelper, so
 * the first getInstance must come after PreInitializer has run AppContextHelper.init.
 */
package cn.dallevan.ftimpl.protocol;

import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.PackageUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.channel.ChannelUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.device.AppInfo;
import cn.dallevan.ut.device.UTDevice;

/**
 * 基础请求参数
 */
public class ProtocolParams {
    /**
     * This is the cver value written by PreInitializer.updateStoredVersion, or "" if none is
     * stored, captured once.
     */
    @Expose
    @SerializedName("ve")
    private String appVersion = Prefs.OF_VER.get("cn.dallevan.pref.cver", "");

    @Expose
    @SerializedName("os")
    private final String os = "android";

    /**
     * On an API 28 device, for example, this gives "API Level-28".
     */
    @Expose
    @SerializedName("fr")
    private final String sdkLevel = "API Level-" + Build.VERSION.SDK;

    /**
     * Both ids come from values PreInitializer stores. If a key is missing, String.valueOf yields
     * the text "null" rather than an empty value.
     */
    @Expose
    @SerializedName("gameId")
    private String gameId = String.valueOf((Object) PersistStore.get("ft_game_id"));

    @Expose
    @SerializedName("channelId")
    private String channelId = String.valueOf((Object) PersistStore.get("ft_channel_id"));

    // sessionId请求参数
    @Expose
    @SerializedName("si")
    private String sessionId = Prefs.RESERVED.get("cn.dallevan.pref.si", "");

    @Expose
    @SerializedName("ex")
    private DeviceInfo deviceInfo = new DeviceInfo();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Private, so getInstance is the only way to obtain parameters.
     */
    private ProtocolParams() {

    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOs() {
        return os;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSdkLevel() {
        return sdkLevel;
    }


    private static ProtocolParams instance;

    /**
     * Creates the instance on first use. Every call then retries the stored session id while the
     * cached one is still empty. Once it is non-empty, later changes in the preference are not
     * picked up.
     */
    public static ProtocolParams getInstance() {
        if (instance == null)
            instance = new ProtocolParams();

        // 每次获取，都进行检查，如果sessionId为空，那么从磁盘读取，防止最开始刷新sessionId失败的影响
        instance.refreshSessionId();

        return instance;
    }

    /**
     * Only an empty session id is replaced. An empty value read from prefs leaves it empty until
     * the next call.
     */
    private void refreshSessionId() {
        if (StringUtil.isEmpty(sessionId)) {
            sessionId = Prefs.RESERVED.get("cn.dallevan.pref.si", "");
        }
    }

    /**
     * Device and app details, read once in the constructor and sent under the "ex" key.
     */
    public static class DeviceInfo {

        @Expose
        @SerializedName("imei")
        private String imei;

        @Expose
        @SerializedName("imsi")
        private String imsi;

        @Expose
        @SerializedName("model")
        private String model;

        @Expose
        @SerializedName("mf")
        private String manufacturer;

        @Expose
        @SerializedName("net")
        private String network;

        @Expose
        @SerializedName("mobile")
        private String mobile;

        @Expose
        @SerializedName("resX")
        private String screenWidth;

        @Expose
        @SerializedName("resY")
        private String screenHeight;

        @Expose
        @SerializedName("mac")
        private String mac;

        @Expose
        @SerializedName("orient")
        private String orientation;

        @Expose
        @SerializedName("subChannelId")
        private String subChannelId;

        @Expose
        @SerializedName("dpfr")
        private String osRelease;

        @Expose
        @SerializedName("brand")
        private String brand;

        @Expose
        @SerializedName("utdid")
        private String utdid;

        @Expose
        @SerializedName("packageName")
        private String packageName;

        @Expose
        @SerializedName("versionName")
        private String versionName;

        @Expose
        @SerializedName("versionCode")
        private String versionCode;

        public DeviceInfo() {
            this.imei = DeviceUtil.getIMEI();
            this.imsi = DeviceUtil.getIMSI();
            this.model = Build.MODEL;
            this.manufacturer = Build.MANUFACTURER;
            this.network = NetworkUtil.getNetworkType().getName();
            // Always sent as an empty string.
            this.mobile = "";
            // Pixel sizes as decimal strings, for example "1080", taken from the display metrics
            // in effect when the snapshot is built.
            this.screenWidth = String.valueOf(AppContextHelper.resources().getDisplayMetrics().widthPixels);
            this.screenHeight = String.valueOf(AppContextHelper.resources().getDisplayMetrics().heightPixels);
            this.mac = DeviceUtil.getMAC();
            this.orientation = resolveOrientation();
            // Looked up again here even though PreInitializer already queried it.
            this.subChannelId = ChannelUtil.getSubChannelId(AppContextHelper.appContext());
            this.osRelease = Build.VERSION.RELEASE;
            this.brand = Build.BRAND;
            this.utdid = UTDevice.getUtdid(AppContextHelper.appContext());
            this.packageName = PackageUtil.getPackageName();
            this.versionName = AppInfo.getVersionName();
            // The int version code is sent as text, for example 42 becomes "42".
            this.versionCode = Integer.toString(AppInfo.getVersionCode());
        }

        /**
         * Only portrait yields "P". Landscape, undefined and any other value yield "L".
         */
        private static String resolveOrientation() {
            return AppContextHelper.resources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? "P" : "L";
        }

        public String getNetwork() {
            return network;
        }

        public String getImei() {
            return imei;
        }

        public String getImsi() {
            return imsi;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }
    }

}
