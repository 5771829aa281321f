/*
 * Starts activities from the application context. launchProxyActivity builds an intent for the
 * proxy activity that carries the bridge class name, the target class and package, and a
 * full-screen flag, then starts it through startActivity. Any failure there is caught and returned
 * as false.
 */
package cn.dallevan.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.dallevan.base.activity.proxy.BridgeActivity;
import cn.dallevan.base.utils.AppContextHelper;

public class ActivityLauncher {

    public static boolean launchProxyActivity(String packageName,
                                              String activityClassName, Bundle bundle) {
        boolean ret = true;
        try {
            Intent i = new Intent();
            // NEW_TASK is needed because the start uses the application context rather than an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("className", BridgeActivity.class.getName());
            i.putExtra("targetClassName", activityClassName);
            i.putExtra("packageName", packageName);
            i.putExtra("followTopActivityFullScreen", true);
            if (bundle != null) {
                // Bundle extras are applied after the defaults, so they override keys of the same
                // name. Without that key in the bundle, the top activity's full screen decides it.
                i.putExtras(bundle);
            }
            // Runs after the bundle is merged, so it sees whether the caller supplied the
            // full-screen key.
            ActivityLauncher.putFullScreenExtra(i, bundle);
            i.setClassName(AppContextHelper.appContext(),
                    "cn.dallevan.base.activity.proxy.ProxyActivity");
            ActivityLauncher.startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Only ActivityNotFoundException is caught here; other exceptions reach the caller, such as
     * the catch in launchProxyActivity.
     */
    public static boolean startActivityIfPossible(Context context, Intent intent) {
        boolean result = false;
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean startActivity(Intent intent) {
        return startActivityIfPossible(AppContextHelper.appContext(), intent);
    }

    private static void putFullScreenExtra(Intent intent, Bundle bundle) {
        // A null bundle or a bundle that names the key leaves the extra alone, and so does no
        // current activity. Example: a bundle without the key while the top activity lacks
        // FLAG_FULLSCREEN turns the default true into false.
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("followTopActivityFullScreen")) {
            return;
        }
        Activity activity = ActivityDetector.findCurrentActivity();
        if (activity != null) {
            intent.putExtra("followTopActivityFullScreen", isFullScreen(activity));
        }
    }

    /**
     * Tests the FLAG_FULLSCREEN bit of the window attributes; the activity must be non-null and
     * have a window.
     */
    public static boolean isFullScreen(Activity activity) {
        int flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        return (flagFullscreen & lp.flags) != 0;
    }

}
