/*
 * Wraps another IActivityLifeCycle and passes every Activity callback on to it unchanged. onCreate
 * and onDestroy first tell MiCommplatform that the main activity was created or destroyed, and
 * only then pass the call on. An exception from the SDK is printed and swallowed, so the parent is
 * still called.
 */
package cn.dallevan.channel.mi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class ActivityLifeCycle implements IActivityLifeCycle {
    /**
     * Receives every callback after this class's own work. It is set once in the constructor and
     * dereferenced with no null check, so a null parent fails on the first callback.
     */
    private IActivityLifeCycle mParent;

    public ActivityLifeCycle(IActivityLifeCycle parent) {
        mParent = parent;
    }

    @Override
    public void onCreate(Activity activity) {
        // The catch keeps an SDK failure from skipping mParent.onCreate, so the rest of the
        // lifecycle chain still runs.
        try {
            MiCommplatform.getInstance().onMainActivityCreate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mParent.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mParent.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mParent.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mParent.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mParent.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mParent.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The SDK hears of the destroy before the parent does, and any exception it throws is only
        // printed.
        try {
            MiCommplatform.getInstance().onMainActivityDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mParent.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        mParent.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mParent.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        mParent.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mParent.onActivityResult(activity, requestCode, resultCode, data);
    }
}
