/*
 * Reports memory figures as strings: heap used by this process's Java runtime in KB, and
 * system-wide available memory from the activity manager in MB. Both truncate through integer
 * division.
 */
package cn.dallevan.device;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static String getUsedMemory() {
        long usedSize = 0;
        try {
            Runtime info = Runtime.getRuntime();
            long freeSize = info.freeMemory();
            long totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, 5,000,000 bytes used gives "4882KB"; if the runtime calls threw, "0KB" is
        // returned.
        return usedSize / 1024 + "KB";
    }

    public static String getAvailableMemory(Context context) {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
        // Two integer divisions, so 1,572,863 bytes shows as "1MB".
        long availableMegs = mi.availMem
                / 1024
                / 1024;
        return availableMegs + "MB";
    }
}
