/*
 * Holds one process-wide set of collection settings that a parser or caller fills through the
 * setters and readers fetch through the getters. Every field is a boxed or String type, so an
 * unset value stays null and can be told apart from a real zero or false. isDebugMode is the only
 * accessor that turns null into a plain value.
 */
package cn.melbenex.sdk.config;

/**
 * 远程下发的采集配置（system config 响应中 clientConfig.agaConfig，按字段名由 Gson 解析）。
 * 未下发的值为 null，使用处回落到 RemoteConfig 的值；间隔在这里以毫秒保存。
 */
public class SdkConfig {

    /**
     * Created eagerly, so getInstance always returns this same object and a setter call here
     * changes what every reader sees.
     */
    private static final SdkConfig instance = new SdkConfig();

    /**
     * 一次上传的最大条数
     */
    private Integer batchSize;
    /**
     * 定时上传间隔
     */
    private Integer uploadInterval;
    /**
     * Stored as the raw string; nothing here checks which modes are accepted.
     */
    private String uploadMode;
    /**
     * 本地最多缓存的条数
     */
    private Integer maxCacheSize;
    /**
     * 上传失败后按 retryInterval 重试的次数
     */
    private Integer maxRetryCount;
    private Integer retryInterval;
    private Integer maxLogSize;
    private String logLevel;
    private String networkType;
    private Boolean debugMode;

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * These getters may return null, and unboxing a null Integer into an int throws
     * NullPointerException, so check before using the value as a number.
     */
    public Integer getBatchSize() { return batchSize; }
    public void setBatchSize(Integer batchSize) { this.batchSize = batchSize; }

    public Integer getUploadInterval() { return uploadInterval; }
    public void setUploadInterval(Integer uploadInterval) { this.uploadInterval = uploadInterval; }

    public String getUploadMode() { return uploadMode; }
    public void setUploadMode(String uploadMode) { this.uploadMode = uploadMode; }

    public Integer getMaxCacheSize() { return maxCacheSize; }
    public void setMaxCacheSize(Integer maxCacheSize) { this.maxCacheSize = maxCacheSize; }

    public Integer getMaxRetryCount() { return maxRetryCount; }
    public void setMaxRetryCount(Integer maxRetryCount) { this.maxRetryCount = maxRetryCount; }

    public Integer getRetryInterval() { return retryInterval; }
    public void setRetryInterval(Integer retryInterval) { this.retryInterval = retryInterval; }

    public Integer getMaxLogSize() { return maxLogSize; }
    public void setMaxLogSize(Integer maxLogSize) { this.maxLogSize = maxLogSize; }

    public String getLogLevel() { return logLevel; }
    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }

    public String getNetworkType() { return networkType; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }

    public Boolean getDebugMode() { return debugMode; }
    public void setDebugMode(Boolean debugMode) { this.debugMode = debugMode; }

    /**
     * A null debugMode counts as false here, whereas getDebugMode returns the null itself.
     */
    public boolean isDebugMode() {
        return debugMode != null && debugMode;
    }
}
