package cn.dallevan.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity lifecycle callbacks of the app, in the shape of
 * Application.ActivityLifecycleCallbacks. ActivityLifecycleCallback.bindTo forwards the real
 * callbacks to one of these.
 */
public interface ActivityDelegate {

	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
