package cn.dallevan.crashsdk.export;

import java.io.File;

/**
 * Stand-in for the crash SDK's ICrashClient (the crash SDK is outside code, not part of this build):
 * the app's callbacks. This Java-only stand-in calls onLogGenerated (flag "java" for a Java crash)
 * and onGetCallbackInfo (for each registered callback while writing a log).
 */
public interface ICrashClient {

    void onLogGenerated(File logFile, String flag);

    File onBeforeUploadLog(File logFile);

    void onCrashRestarting(boolean isJava);

    boolean onAddCrashStats(String processName, int key, int value);

    String onGetCallbackInfo(String name);
}
