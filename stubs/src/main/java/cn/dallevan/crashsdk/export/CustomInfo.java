package cn.dallevan.crashsdk.export;

/**
 * Stand-in for the crash SDK's CustomInfo (the crash SDK is outside code, not part of this build):
 * the settings handed to CrashApi.createInstance. Only the fields CrashSdkManager sets.
 * This Java-only stand-in uses mCrashLogPrefix (log file names) and mCallJavaDefaultHandler (pass a
 * crash on to the previous handler); the others are kept as given.
 */
public class CustomInfo {
    public boolean mCallJavaDefaultHandler;
    public boolean mCallNativeDefaultHandler;
    public boolean mUploadUcebuCrashLog;
    public boolean mZipLog;
    public boolean mEnableStatReport;
    public boolean mDebugCrashSDK;
    public String mCrashLogPrefix;
    public int mUnexpDelayMillSeconds;
    public int mMaxCrashLogFilesCount;
    public int mMaxUploadCrashLogCountPerDay;
    public int mMaxUploadBytesPerDay;
    public int mMaxUploadCustomLogCountPerDay;
}
