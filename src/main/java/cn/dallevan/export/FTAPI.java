/*
 * Passes a custom log to the crash SDK manager, returning false without logging if that manager is
 * not initialized.
 */
package cn.dallevan.export;

import cn.dallevan.crash.CrashSdkManager;

public class FTAPI {
    public static boolean createCustomLogFile(String log, String logType) {
        if (CrashSdkManager.getInstance().isInitialized()) {
            CrashSdkManager.getInstance().generateCustomLog(log, logType);
            return true;
        }
        return false;
    }
}
