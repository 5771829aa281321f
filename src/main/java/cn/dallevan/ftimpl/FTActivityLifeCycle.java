/*
 * Implements every IActivityLifeCycle callback with an empty body, so each call through this
 * object returns at once without touching any state.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;

/**
 * FTAdapter 初始化成功后交给渠道生命周期包装（mi ActivityLifeCycle）的内层生命周期。
 * 游戏 Activity 生命周期上 SDK 自身的工作（XData、统计上报、RemoteClient）已由 FTGameSdk.lifeCycle() 完成，
 * 渠道的工作由渠道包装完成，这一层没有要补充的工作，各回调为空。
 */
public class FTActivityLifeCycle implements IActivityLifeCycle {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * The new intent is not read or stored here.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Request and result codes are ignored, and no result is forwarded.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
