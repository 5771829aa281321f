/*
 * Each broadcast reruns the app-list report in the background, with the package-change flag set.
 */
package cn.dallevan.ftimpl.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dallevan.base.task.ParallelTasks;

/**
 * 应用安装/卸载广播（PACKAGE_ADDED/PACKAGE_REMOVED，由 FTAdapter 在初始化成功后注册）：
 * 已安装应用变了，在后台重新运行 StartupTask 上报列表。
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so every delivered broadcast triggers a full list, whatever its
        // action or package.
        new ParallelTasks.Builder().add(new StartupTask(true)).build().run();
    }
}
