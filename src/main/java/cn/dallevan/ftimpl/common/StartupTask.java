/*
 * Builds one JSON object per listed app with label, package name and version code, and sends the
 * array to XData as event "sdk.apps" along with the packageChanged flag. The callback then gets
 * success. Any exception while listing or committing is logged and reported as failure, and both
 * outcomes pass null.
 */
package cn.dallevan.ftimpl.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.apps.AppLister;
import cn.dallevan.xdata.XDataManager;
import cn.melbenex.sdk.keys.SdkKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化成功后的启动任务：用 AppLister 列出已安装的非系统应用，以 XData 事件 "sdk.apps"（参数 apps）上报。
 * 应用安装/卸载时 PackageReceiver 再运行一次，packageChanged 为 true。
 */
public class StartupTask extends Task<Void> {
    private static final String TAG = "StartupTask";
    private final boolean packageChanged;

    public StartupTask(boolean packageChanged) {
        super(null);
        this.packageChanged = packageChanged;
    }

    @Override
    protected void execute(Callback<Void> callback) {
        try {
            JsonArray apps = new JsonArray();
            for (AppLister.AppInfo app : new AppLister().listNonSystemApps()) {
                JsonObject item = new JsonObject();
                item.addProperty("label", app.label);
                item.addProperty("packageName", app.packageName);
                item.addProperty("versionCode", app.versionCode);
                apps.add(item);
            }
            Map<String, Object> params = new HashMap<>();
            // The array goes in as a JSON string, not as a nested object.
            params.put(SdkKeys.KEY_APPS, apps.toString());
            params.put("packageChanged", packageChanged);
            XDataManager.getInstance().commitEvent("sdk.apps", params);
            callback.onSuccess(null);
        } catch (Exception e) {
            LogHelper.e(TAG, "list apps failed: " + e);
            callback.onFailed(null);
        }
    }
}
