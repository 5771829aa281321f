package cn.dallevan.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registers the app's activity lifecycle callbacks for an ActivityDelegate. ActivityDetector looks
 * this class up by name and calls bindTo/unbind through reflection, with (Application, Object).
 */
public class ActivityLifecycleCallback {

	/**
	 * Registers a callback that forwards every lifecycle call to the delegate (an
	 * ActivityDelegate) and returns it as the binding to give to unbind.
	 */
	public static Object bindTo(Application application, Object delegate) {
		Application.ActivityLifecycleCallbacks callbacks = new Forwarder((ActivityDelegate) delegate);
		application.registerActivityLifecycleCallbacks(callbacks);
		return callbacks;
	}

	public static void unbind(Application application, Object binding) {
		application.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) binding);
	}

	private static class Forwarder implements Application.ActivityLifecycleCallbacks {
		private final ActivityDelegate delegate;

		Forwarder(ActivityDelegate delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			delegate.onActivityCreated(activity, savedInstanceState);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			delegate.onActivityStarted(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			delegate.onActivityResumed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			delegate.onActivityPaused(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			delegate.onActivityStopped(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			delegate.onActivitySaveInstanceState(activity, outState);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			delegate.onActivityDestroyed(activity);
		}
	}
}
