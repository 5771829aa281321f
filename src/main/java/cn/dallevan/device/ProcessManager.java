/*
 * Lazily created singleton that tells whether the calling process is the app's main process,
 * meaning the one whose name equals the package name. resolveProcessType finds the running-process
 * entry whose pid matches the current pid, records its name, and stores the resulting type in the
 * instance. isMainProcess re-runs that lookup on every call instead of reusing the stored type.
 */
package cn.dallevan.device;

import android.app.ActivityManager;
import android.content.Context;

import cn.melbenex.library.log.NGLog;

import java.util.List;

public class ProcessManager {

    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_MAIN = 1;

    /**
     * Marked volatile so that the double-checked creation in getInstance hands other threads a
     * fully built object.
     */
    private volatile static ProcessManager instance = null;
    private static final NGLog logger = NGLog.createNGLog("ProcessManager");
    /**
     * Overwritten by every resolveProcessType call, including with TYPE_UNKNOWN when the lookup
     * fails or finds no match.
     */
    private int processType = TYPE_UNKNOWN;
    private String processName = "";


    public static ProcessManager getInstance() {
        if (instance == null) {
            synchronized (ProcessManager.class) {
                if (instance == null) {
                    instance = new ProcessManager();
                }
            }
        }
        return instance;
    }

    public boolean isMainProcess(Context context) {
        resolveProcessType(context);
        return processType == TYPE_MAIN;
    }

    public int resolveProcessType(Context context) {
        int ptype = TYPE_UNKNOWN;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            if (procList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                    if (appProcess.pid == android.os.Process.myPid()) {
                        processName = appProcess.processName;
                        String packageName = context.getApplicationContext().getPackageName();
                        // Only an exact name match marks the main process; a secondary process
                        // such as one named with a ":remote" suffix stays TYPE_UNKNOWN.
                        if (packageName.equals(processName)) {
                            ptype = TYPE_MAIN;
                        }
                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure, including a null service or null package name, is logged and leaves the
            // type unknown.
            logger.w(ex);
        }
        processType = ptype;
        return ptype;
    }

}
