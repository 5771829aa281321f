/*
 * Subclasses choose only the type. Execution packs url and type into a Bundle and has
 * ActivityLauncher open WebviewActivity through the proxy, then reports synchronously.
 */
package cn.dallevan.ftimpl.operation.web;

import android.app.Activity;
import android.os.Bundle;

import cn.dallevan.base.activity.ActivityLauncher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.operation.activity.WebviewActivity;

/**
 * 在 WebviewActivity（由 ProxyActivity 承载）中打开页面：extras 为 loadUrl 和 type（决定记录哪组打点）。
 * 能启动时 onSuccess，否则 onFailed，结果都是 type。
 */
abstract class WebviewTask extends ActivityTask<Integer>
{
    private final String url;
    private final int type;

    WebviewTask(String url, int type, Activity activity, Task.Callback<Integer> callback)
    {
        super(activity, callback);
        this.url = url;
        this.type = type;
    }

    @Override
    protected void onExecute(Task.Callback<Integer> callback)
    {
        Bundle bundle = new Bundle();
        bundle.putString("loadUrl", url);
        bundle.putInt("type", type);
        // The package name comes from the task's Activity, so getActivity() must be non-null when
        // the task runs.
        boolean started = ActivityLauncher.launchProxyActivity(getActivity().getPackageName(),
                WebviewActivity.class.getName(), bundle);
        LogHelper.d("WebviewTask", "type " + type + " started: " + started + ", " + url);
        // Both branches pass the same type, so callers tell the outcomes apart only by which
        // callback method runs.
        if (started)
        {
            callback.onSuccess(type);
        } else
        {
            callback.onFailed(type);
        }
    }
}
