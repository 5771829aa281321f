/*
 * Models one log event as an ordered map of string params plus an integer type. Each instance
 * starts with per-event readings such as time, network, memory, storage, si and account. It can
 * also take a shared set of device and app constants gathered once when the class loads; writers
 * strip these before storage and the upload path adds them back. populateFromJson rebuilds a log
 * from a stored JSON line.
 */
package cn.dallevan.stat.model;

import android.os.Build;

import cn.melbenex.library.log.NGLog;
import cn.dallevan.device.AppInfo;
import cn.dallevan.device.CountryCodes;
import cn.dallevan.device.DeviceInfo;
import cn.dallevan.device.MemoryUtils;
import cn.dallevan.device.OperatorUtil;
import cn.dallevan.device.SimInfo;
import cn.dallevan.device.StorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.protocol.ProtocolParams;
import cn.dallevan.ut.device.UTDevice;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommonLog {

    public static final String KEY_EXT = "ext";
    public static final String KEY_BIZ_ID = "bizId";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_FT_USER_ID = "ftUserId";
    public static final String KEY_FR = "fr";
    public static final String KEY_BIZ_TYPE = "bizType";
    public static final String KEY_BIZ_RESULT = "bizResult";
    public static final String KEY_BIZ_RESP_CODE = "bizRespCode";

    private static final NGLog LOG = NGLog.createNGLog("CommonLog");
    /**
     * Filled once in the static block and read by putConstants, removeConstants and putParam.
     * Insertion order sets the order in which constants are added to params.
     */
    private static final Map<String, String> DEVICE_CONSTANTS = new LinkedHashMap<>();
    public static String PLATFORM="Android";

    static{
        // Any exception stops filling at that point and is swallowed, so the map keeps only the
        // constants put before the failure and class loading still succeeds.
        try{
            DEVICE_CONSTANTS.put("os", PLATFORM);
            DEVICE_CONSTANTS.put("osver", Build.VERSION.RELEASE);
            DEVICE_CONSTANTS.put("api", Build.VERSION.SDK_INT + "");
            DEVICE_CONSTANTS.put("model", Build.MODEL);
            DEVICE_CONSTANTS.put("manufacturer", Build.MANUFACTURER);
            DEVICE_CONSTANTS.put("product", Build.PRODUCT);
            DEVICE_CONSTANTS.put("device", Build.DEVICE);
            DEVICE_CONSTANTS.put("display", Build.DISPLAY);
            DEVICE_CONSTANTS.put("brand", Build.BRAND);
            DEVICE_CONSTANTS.put("abi", Build.CPU_ABI);
            DEVICE_CONSTANTS.put("abi2", Build.CPU_ABI2);

            //Some common info.
            DEVICE_CONSTANTS.put("subchannelid", PersistStore.get("ft_sub_channel_id", "").toString());
            DEVICE_CONSTANTS.put("gameid", PersistStore.get("ft_game_id", 0).toString());
            DEVICE_CONSTANTS.put("channelid", String.valueOf(PersistStore.get("ft_channel_id", "")));
            DEVICE_CONSTANTS.put("ftVerName", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));
            DEVICE_CONSTANTS.put("gameVerName", PersistStore.get("ft_game_ver_name", ""));
            DEVICE_CONSTANTS.put("channelVerName", PersistStore.get("ft_channel_ver", ""));
            // These reads run at class load, so they capture the device info and application
            // context as they stand when CommonLog is first used.
            DEVICE_CONSTANTS.put("imei", ProtocolParams.getInstance().getDeviceInfo().getImei());
            DEVICE_CONSTANTS.put("imsi", ProtocolParams.getInstance().getDeviceInfo().getImsi());
            DEVICE_CONSTANTS.put("mac", ProtocolParams.getInstance().getDeviceInfo().getMac());
            DEVICE_CONSTANTS.put("screen", DeviceInfo.getScreenResolution(AppContextHelper.appContext()));
            DEVICE_CONSTANTS.put("dpi", DeviceInfo.getDensityDpi(AppContextHelper.appContext()) + "");
            DEVICE_CONSTANTS.put("opengl", DeviceInfo.getGlEsVersion(AppContextHelper.appContext()) + "");
            DEVICE_CONSTANTS.put("targetSdkVersion", String.valueOf(DeviceInfo.getTargetSdkVersion(AppContextHelper.appContext())));
            DEVICE_CONSTANTS.put("utdid", UTDevice.getUtdid(AppContextHelper.appContext()));
            //采集时区信息
            TimeZone tz = TimeZone.getDefault();
            DEVICE_CONSTANTS.put("timezone", tz.getDisplayName(false, TimeZone.SHORT));

            //采集语言信息
            DEVICE_CONSTANTS.put("language", Locale.getDefault().getDisplayLanguage());

            //采集国家信息
            String simOperator = OperatorUtil.getSimOperator(AppContextHelper.appContext());
            DEVICE_CONSTANTS.put("simoper", simOperator);
            String country;
            // With at least three characters, the first three digits of the SIM operator code are
            // looked up as a mobile country code in CountryCodes. Otherwise the app's configured
            // locale supplies the country.
            if(simOperator.length()>=3){
                country = CountryCodes.countryByMcc.get(Integer.valueOf(simOperator.substring(0, 3)));
            }else{
                country = AppContextHelper.appContext().getResources().getConfiguration().locale.getCountry();
            }
            DEVICE_CONSTANTS.put("country", country);

            //Sim卡信息
            DEVICE_CONSTANTS.put("phone", SimInfo.getPhoneNumber(AppContextHelper.appContext()));
            DEVICE_CONSTANTS.put("iccid", SimInfo.getSimSerialNumber(AppContextHelper.appContext()));
            DEVICE_CONSTANTS.put("versionName", AppInfo.getVersionName());
            DEVICE_CONSTANTS.put("versionCode", Integer.toString(AppInfo.getVersionCode()));

            DEVICE_CONSTANTS.put("ismockchannel", String.valueOf(Prefs.get("prefs_key_is_from_mock_channel", false)));
        }catch (Exception ignore){}
    }


    /**
     * Gson serializes this under keyValue. Insertion order decides key-line order when
     * LogConverter packs logs.
     */
    @Expose
    @SerializedName("keyValue")
    private Map<String, String> params;

    @Expose
    @SerializedName("type")
    public int logType;

    public CommonLog(){
        params = new LinkedHashMap<>();
        initDynamicParams();
    }

    public CommonLog(int logType){
        this.params = new LinkedHashMap<>();
        this.logType = logType;
        initDynamicParams();
    }

    /**
     * Init main params.
     */
    private void initDynamicParams() {
        // A failure here is printed and leaves only the params put so far; cpu_rate is set to the
        // fixed string 0.
        try{
            params.put("time", String.valueOf(System.currentTimeMillis()));

            //网络状态
            params.put("net", NetworkUtil.getNetworkType().getName());

            //CPU使用率
            params.put("cpu_rate", "0");

            //剩余内存
            params.put("ram_free", MemoryUtils.getAvailableMemory(AppContextHelper.appContext()));

            //机身可用容量
            final String inmemMb = StorageUtils.formatSize(StorageUtils.getInternalAvailableBytes(AppContextHelper.appContext()));
            params.put("inmem", inmemMb);

            //SD卡是否存在
            params.put("sdcard", StorageUtils.isExternalStorageAvailable() + "");

            //外部存储可用容量
            final String exmemMb = StorageUtils.formatSize(StorageUtils.getAppExternalAvailableBytes(AppContextHelper.appContext()));
            params.put("exmem", exmemMb);

            params.put("si", Prefs.RESERVED.get("cn.dallevan.pref.si", ""));
            //账户ID
            params.put("accountId", Prefs.OF_VER.get("cn.dallevan.pref.account_id", ""));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void putConstants(){
        // Overwrites any same-named params with the constant values.
        params.putAll(DEVICE_CONSTANTS);
    }

    /**
     * 移除配置项：如device info, os info等.
     */
    public void removeConstants(){
        // Removes by key only, so a param sharing a constant's name is dropped even if it was set
        // per event.
        Iterator<Map.Entry<String, String>> iter = DEVICE_CONSTANTS.entrySet().iterator();
        Map.Entry<String, String> entry;
        while(iter.hasNext()){
            entry = iter.next();
            params.remove(entry.getKey());
        }
    }

    public String getType(){
        return String.valueOf(logType);
    }

    public String getValue(String key){
        return params.get(key);
    }

    protected CommonLog putParam(String key, String value){
        // Keys that are device constants trip Check.d and leave params unchanged, so constants
        // enter only through putConstants; setParam has no such guard.
        if(DEVICE_CONSTANTS.containsKey(key)){
            Check.d(false, "Do not put a key that exists in Constants already.");
        }else{
            this.params.put(key, value);
        }
        return this;
    }

    protected CommonLog setParam(String key, String value){
        this.params.put(key, value);
        return this;
    }

    public Collection<String> getKeys(){
        // Returns the map's live key view, not a copy, so later changes to params show through.
        return params.keySet();
    }

    public Collection<String> getValues(){
        return params.values();
    }

    /**
     * 获取所有的参数.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Returns true when si is already set or can be filled from preferences, and false when both
     * are empty.
     */
    public boolean fillSerialInfo(){
        boolean result = true;
        String val = params.get("si");
        if(StringUtil.isEmpty(val)){
            val = Prefs.RESERVED.get("cn.dallevan.pref.si", "");
            if(!StringUtil.isEmpty(val)){
                params.put("si", val);
            }else{
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return params.toString();
    }

    /**
     * Copies every top-level JSON field into params as a string. Without ac_action the action is
     * empty, so the else branch runs and ac_param is kept as its JSON text under ext.
     */
    public static void populateFromJson(final CommonLog commonLog, final JsonObject json) {
        String action = "";
        if(json.has("ac_action")){
            final JsonElement element = json.get("ac_action");
            if (element == null) {
                LOG.e("Element(ac_action) is null");
                return;
            }
            action = element.getAsString();
        }

        // When the action matches the old stat action name, ignoring case, ac_param entries and
        // top-level fields share one namespace, so a later key in JSON order overwrites an earlier
        // one.
        if("dallevan_old_stat_action".equalsIgnoreCase(action) ){
            // Flatten ac_param into the log's own params
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if ("ac_param".equalsIgnoreCase(entry.getKey())) {
                    final JsonObject paramObject = entry.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> param : paramObject.entrySet()) {
                        commonLog.setParam(param.getKey(), param.getValue().getAsString());
                    }
                } else {
                    commonLog.setParam(entry.getKey(), entry.getValue().getAsString());
                }
            }

        }else{
            // Keep ac_param as JSON under "ext"
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if ("ac_param".equalsIgnoreCase(entry.getKey())) {
                    commonLog.setParam(CommonLog.KEY_EXT, entry.getValue().getAsJsonObject().toString());
                }else{
                    commonLog.setParam(entry.getKey(), entry.getValue().getAsString());
                }
            }

        }
    }
}
