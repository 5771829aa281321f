package cn.dallevan.downloadlib.parameter;

/**
 * Parameters of IUCDownloadManager.init. The app name and version go out in the User-Agent of
 * every download request.
 */
public class InitParam {
    public String mAppKey;
    public String mAppName;
    public String mAppVersion;
    public String mPartnerId;
}
