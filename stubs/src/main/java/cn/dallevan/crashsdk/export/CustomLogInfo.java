package cn.dallevan.crashsdk.export;

/**
 * Stand-in for the crash SDK's CustomLogInfo (the crash SDK is outside code, not part of this build):
 * one custom (non-crash) log for CrashApi.generateCustomLog: its text, its type, and whether the
 * file gets the header (version and header infos) and the footer (callback infos). There is no
 * logcat here, so mAddLogcat is taken and not used.
 */
public class CustomLogInfo {
    public boolean mAddHeader;
    public boolean mAddLogcat;
    public boolean mAddFooter;

    final StringBuffer mData;
    final String mLogType;

    public CustomLogInfo(StringBuffer data, String logType) {
        mData = data;
        mLogType = logType;
    }
}
