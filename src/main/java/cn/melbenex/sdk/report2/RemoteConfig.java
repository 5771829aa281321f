/*
 * Holds the reporting settings and filters: heartbeat and upload intervals, retry count, upload
 * batch size, store limit, retention, black list, discard strategy, forbidden keys and non-core
 * events. A single instance is created eagerly. Its constructor loads the numeric settings and the
 * black list from Prefs.store and falls back to fixed defaults. Each setter writes through to
 * Prefs.store, so a later construction sees the new value. The Gson annotations map the fields to
 * the JSON names of a remote configuration. The matching methods decide whether an event or a key
 * is blocked.
 */
package cn.melbenex.sdk.report2;

import android.text.TextUtils;

import cn.melbenex.sdk.utils.pref.Prefs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 远程配置类
 *
 */

public class RemoteConfig {

    /**
     * Created when the class loads, so Prefs.store is read at that moment; the constructor's catch
     * covers a store that cannot be read yet.
     */
    private static RemoteConfig instance = new RemoteConfig();

    /**
     * 调试模式
     */
    @Expose
    @SerializedName("debuggable")
    private Integer debuggable = 0;
    /**
     * 心跳毫秒数
     */
    @Expose
    @SerializedName("heartTime")
    private Integer heartTime;
    /**
     * 日志自动上传毫秒数
     */
    @Expose
    @SerializedName("uploadTime")
    private Integer uploadTime;
    /**
     * 上传失败重试次数
     */
    @Expose
    @SerializedName("retryCount")
    private Integer retryCount;
    /**
     * 一次上传的最大日志条数
     */
    @Expose
    @SerializedName("maxUpload")
    private Integer maxUpload;
    /**
     * 存储日志的最大条数
     */
    @Expose
    @SerializedName("maxStoreSize")
    private Integer maxStoreSize;
    /**
     * 日志保留期限
     */
    @Expose
    @SerializedName("expire")
    private Integer expire;

    /**
     * 包含黑名单的事件类型表适用于此SDK。
     * 配置格式，使用`作为分隔符，按事件名前缀匹配
     */
    @Expose
    @SerializedName("blackList")
    private String blackList;

    /**
     * 丢弃策略，为 NOT_CORE_EVENT 时才按不重要事件列表判断
     */
    @Expose
    @SerializedName("discardStrategy")
    private String discardStrategy = "";

    /**
     * 禁用的属性key
     */
    @Expose
    @SerializedName("forbiddenKeys")
    private String forbiddenKeys = "";

    /**
     * 不重要事件列表（是discardStrategy=NOT_CORE_EVENT下才会起作用）
     */
    @Expose
    @SerializedName("notCoreEvents")
    private String notCoreEvents = ""; // not core event list.

    /**
     * isDiscardNotCore compares the strategy to this tag exactly, including case.
     */
    public static final String notCoreEventTag = "NOT_CORE_EVENT";

    public static final int fallbackStoreSize = 10000;          // 本地存储最大10000条

    // 预设上传时间为30秒
    public static final int defaultUploadTime = 30*1000;

    // 预设心跳时间2分钟
    public static final int defaultHeartTime = 120*1000;

    /**
     * 重发间隔
     */
    public static final int defaultRetryInterval = 30*1000;

    /**
     * 心跳间隔
     */
    public static final int defaultHeartInterval = 120*1000;

    public static final int oneSecond = 1000;

    public static RemoteConfig getInstance() {
        return instance;
    }

    /**
     * debuggable, discardStrategy, forbiddenKeys and notCoreEvents are not loaded here and keep
     * their field defaults until set.
     */
    public RemoteConfig() {
        try {
            // Intervals are in milliseconds; the defaults give 120000 for the heartbeat and 30000
            // for uploads.
            heartTime = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.heartTime", defaultHeartTime);
            uploadTime = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.uploadTime", defaultUploadTime);
            retryCount = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.retryCount", 3);
            maxUpload = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.maxUpload", 50);
            maxStoreSize = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.maxStoreSize", fallbackStoreSize);
            expire = Prefs.store.getInt("cn.melbenex.xdatasdk.pref.expire", 7);

            blackList = Prefs.store.getString("cn.melbenex.xdatasdk.pref.blackList", "");
        } catch (Throwable ex) {
            heartTime = defaultHeartTime; // 2分钟
            uploadTime = defaultUploadTime; // 30秒

            retryCount = 3; // 失败重试3次
            maxUpload = 50; // 一次上传50条记录
            maxStoreSize = fallbackStoreSize; // 默认保存最大10000条
            expire = 7;

            blackList = "sdk";
        }
    }

    public Integer getDebuggable() { return debuggable; }

    /**
     * 获取心跳时间 毫秒
     * @return 毫秒数
     */
    public Integer getHeartTime() {
        // Null or negative falls back to 120000 (for example, -1 gives 120000), while 0 is
        // returned as is.
        return (heartTime==null || heartTime<0) ? defaultHeartTime : heartTime;
    }

    public void setHeartTime(Integer heartTime) {
        this.heartTime = heartTime;
        // putInt takes an unboxed int, so passing null throws NullPointerException after the field
        // has been set.
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.heartTime", heartTime);
    }

    /**
     *  获取上传时间 毫秒
     * @return 毫秒数
     */
    public Integer getUploadTime() {
        return (uploadTime==null || uploadTime<0) ? defaultUploadTime : uploadTime;
    }

    public void setUploadTime(Integer uploadTime) {
        this.uploadTime = uploadTime;
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.uploadTime", uploadTime);
    }
    /**
     * Unlike the interval getters, this returns the stored value with no null or range check; the
     * same holds for the getters below.
     */
    public Integer getRetryCount() { return retryCount; }
    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.retryCount", retryCount);
    }
    public Integer getMaxUpload() { return maxUpload; }
    public void setMaxUpload(Integer maxUpload) {
        this.maxUpload = maxUpload;
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.maxUpload", maxUpload);
    }
    public Integer getMaxStoreSize() { return maxStoreSize; }
    public void setMaxStoreSize(Integer maxStoreSize) {
        this.maxStoreSize = maxStoreSize;
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.maxStoreSize", maxStoreSize);
    }
    public Integer getExpire() { return expire; }
    public void setExpire(Integer expire) {
        this.expire = expire;
        Prefs.store.putInt("cn.melbenex.xdatasdk.pref.expire", expire);
    }
    public String getBlackList() { return blackList; }
    public void setBlackList(String blackList) {
        this.blackList = blackList;
        Prefs.store.putString("cn.melbenex.xdatasdk.pref.blackList", blackList);
    }


    /**
     * 提取匹配黑名单
     * @param evt 事件字符串
     * @return 匹配成功返回true
     */
    public boolean matchesBlackList(String evt) {
        // An empty list or an empty event name never matches.
        if(TextUtils.isEmpty(blackList) || TextUtils.isEmpty(evt)) {
            return false;
        }

        // Entries are separated by backticks and matched as prefixes: "sdk`debug" matches
        // "sdk.init" and "debug_x". An empty segment, as in "a``b", matches every event.
        String[] arr = blackList.split("`");
        for (String item : arr) {
            if (evt.startsWith(item)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 获取discardStrategy 策略
     * @return 丢弃策略字符串
     */
    public String getDiscardStrategy() { return discardStrategy; }
    public void setDiscardStrategy(String discardStrategy) {
        this.discardStrategy = discardStrategy;
        Prefs.store.putString("cn.melbenex.xdatasdk.pref.discardStrategy", discardStrategy);
    }
    /**
     * The in-memory strategy wins, and the stored one is read only when it is empty.
     */
    public boolean isDiscardNotCore() {
        String temp = discardStrategy;
        if(TextUtils.isEmpty(temp)) {
            temp = Prefs.store.getString("cn.melbenex.xdatasdk.pref.discardStrategy", ""); // remote config first. local store second.
        }
        return (!TextUtils.isEmpty(temp) && notCoreEventTag.equals(temp));
    }

    /**
     * 获取forbiddenKeys 禁用的属性key
     * @return 属性字符串
     */
    public String getForbiddenKeys() { return forbiddenKeys; }
    public void setForbiddenKeys(String forbiddenKeys) {
        this.forbiddenKeys = forbiddenKeys;
        Prefs.store.putString("cn.melbenex.xdatasdk.pref.ForbiddenKeys", forbiddenKeys);
    }
    /**
     * The check is a case-insensitive substring test: with "imei,mac" stored, both "MAC" and "ac"
     * match. A null key throws NullPointerException.
     */
    public boolean containsForbiddenKey(String key) {
        if(TextUtils.isEmpty(forbiddenKeys)) {
            return false;
        }

        return forbiddenKeys.toLowerCase().indexOf(key.toLowerCase()) >= 0;
    }

    /**
     * Events count as non-core only when the strategy is NOT_CORE_EVENT and the list is non-empty.
     */
    public boolean isNotCoreEvent(String evt) {
        if(!isDiscardNotCore()) {
            return false;
        }

        if(TextUtils.isEmpty(notCoreEvents)) {
            return false;
        }

        // Same case-insensitive substring test, so an event name that is part of a longer listed
        // name also matches.
        return notCoreEvents.toLowerCase().indexOf(evt.toLowerCase()) >= 0;
    }

    /**
     * 获取notCoreEvents 不重要事件列表
     * @return 不重要事件列表字符串
     */
    public String getNotCoreEvents() { return notCoreEvents; }
    public void setNotCoreEvents(String notCoreEvents) {
        this.notCoreEvents = notCoreEvents;
        Prefs.store.putString("cn.melbenex.xdatasdk.pref.notCoreEvents", notCoreEvents);
    }
}
