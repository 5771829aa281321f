package cn.dallevan.ftimpl.exit;

import android.app.ActivityManager;
import android.os.Process;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * Ends the game: finishes the activities of all the app's tasks, then ends the process.
 */
public class ExitHelper {
    private ExitHelper() {
    }

    public static void exitGame() {
        ActivityManager activityManager = AppContextHelper.activityManager();
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        Process.killProcess(Process.myPid());
    }
}
