package cn.dallevan.crashsdk.export;

/**
 * Stand-in for the crash SDK's VersionInfo (the crash SDK is outside code, not part of this build):
 * the version written at the top of every log file.
 */
public class VersionInfo {
    public String mVersion;
    public String mBuildSeq;
    public String mSubVersion;
}
