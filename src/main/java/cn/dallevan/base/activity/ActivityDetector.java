/*
 * Tracks which activity of this process is on top and tells registered listeners when it changes,
 * pauses or is destroyed, and when the app enters or leaves the foreground. On ICE_CREAM_SANDWICH
 * and later it binds a lifecycle delegate through a class loaded by reflection; below that it
 * polls the top task once a second on the UI handler. The delegate, the poll task and the query
 * methods share currentActivity and lifeCycle. With autoStart, adding the first listener starts
 * monitoring and removing the last one stops it. A separate ForegroundMonitor polls the app-wide
 * foreground state every second.
 */
package cn.dallevan.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ApplicationUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.ReflectionUtils;
import cn.dallevan.base.utils.UIHandler;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity生命周期及相关操作封装
 */
public class ActivityDetector {
	/**
	 * Class looked up by name; its static bindTo and unbind methods, taking (Application, Object),
	 * perform the actual registration.
	 */
	private static final String LIFECYCLE_CALLBACK_CLASS = "cn.dallevan.base.activity.ActivityLifecycleCallback";

	/**
	 * The holder class is loaded on the first getInstance call, so the constructor's top-activity
	 * lookup runs then, not when ActivityDetector itself is loaded.
	 */
	private static class InstanceHolder {
		private static ActivityDetector instance = new ActivityDetector();
	}

	public static ActivityDetector getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * onChanged, onDestroy and onPaused come from the lifecycle delegate or the poll task;
	 * onForegroundChanged comes only from ForegroundMonitor.
	 */
	public interface ActivityChangedListener {
		/**
		 * oldOne和newOne和即时变更, onPause/onResume不一定执行完成
		 * 因此oldOne不一定全屏了, 注意不要调整FLAG_FULLSCREEN
		 */
		public void onChanged(Activity oldOne, Activity newOne);

		public void onDestroy(Activity activity);

		public void onPaused(Activity activity);

		public void onForegroundChanged(boolean isForeground);
	}

	/**
	 * Empty bodies let a caller override only the events it cares about.
	 */
	public static class ActivityChangedAdapter implements
			ActivityChangedListener {

		@Override
		public void onChanged(Activity oldOne, Activity newOne) {
		}

		@Override
		public void onDestroy(Activity activity) {
		}

		@Override
		public void onPaused(Activity activity) {

		}

		@Override
		public void onForegroundChanged(boolean isForeground) {

		}

	}

	/**
	 * Last activity reported as started or resumed; null until one is found, after stopMonitoring,
	 * or after the poll task finds no top activity.
	 */
	private Activity currentActivity;
	/**
	 * True while the lifecycle binding or the poll task is active; start and stop use it to ignore
	 * repeated calls.
	 */
	private boolean isRegistered;
	private Runnable pollTask;
	private boolean autoStart = true;

	/**
	 * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners while
	 * being notified.
	 */
	private List<ActivityChangedListener> listeners = new CopyOnWriteArrayList<ActivityChangedListener>();
	private ForegroundMonitor foregroundMonitor;

	/**
	 * Seeds currentActivity from the running task so queries work before any callback arrives; the
	 * lookup may yield null.
	 */
	public ActivityDetector() {
		setCurrentActivity(findCurrentActivity());
		foregroundMonitor = new ForegroundMonitor();
	}

	/**
	 * Fills the slot only when nothing was detected yet; it never replaces a detected activity.
	 */
	public void setInitialActivity(Activity activity) {
		if (currentActivity == null && activity != null) {
			setCurrentActivity(activity);
		}
	}

	private void notifyChanged(Activity oldOne, Activity newOne) {
		Iterator<ActivityChangedListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onChanged(oldOne, newOne);
		}
	}

	private void notifyDestroy(Activity activity) {
		Iterator<ActivityChangedListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onDestroy(activity);
		}
	}

	private void notifyPaused(Activity activity) {
		// Set before notifying, so isInForeground already returns false inside the listeners'
		// onPaused.
		lifeCycle = ActivityLifeCycle.LIFE_ON_PAUSE;
		Iterator<ActivityChangedListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onPaused(activity);
		}
	}

	private void notifyForegroundChanged(boolean isForeground) {
		Iterator<ActivityChangedListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onForegroundChanged(isForeground);
		}
	}

	/**
	 * Starting and then resuming one activity reaches here twice: the first call replaces
	 * currentActivity and notifies with the previous one (possibly null), the second only
	 * refreshes lifeCycle.
	 */
	private void onActivityChanged(Activity activity) {
		if (currentActivity == activity) {
			updateLifeCycle(activity);
		} else {
			Activity old = currentActivity;
			setCurrentActivity(activity);
			notifyChanged(old, activity);
		}
	}

	/**
	 * Handle returned by bindTo and passed back to unbind; non-null means the lifecycle path is
	 * active.
	 */
	private Object callbackBinding;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void registerLifecycleCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		
		// Both started and resumed route to onActivityChanged, so a new activity is reported as
		// soon as it starts.
		ActivityDelegate delegate = new ActivityDelegate() {
			public void onActivityDestroyed(Activity activity) {
				notifyDestroy(activity);
			}

			public void onActivityResumed(Activity activity) {
				onActivityChanged(activity);
			}

			public void onActivityPaused(Activity activity) {
				notifyPaused(activity);
			}

			public void onActivityStopped(Activity activity) {

			}

			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {
			}

			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {
			}

			public void onActivityStarted(Activity activity) {
				onActivityChanged(activity);
			}
		};
		bindCallback(AppContextHelper.application(), delegate);
		// If bindTo is missing or throws, callbackBinding stays null, isRegistered stays false,
		// and a later startMonitoring tries to bind again.
		isRegistered = (callbackBinding != null);
	}

	private void bindCallback(Application application, Object callback) {
		Method bindToMethod = ReflectionUtils.getMethod(
				LIFECYCLE_CALLBACK_CLASS, "bindTo", Application.class,
				Object.class);
		if (bindToMethod != null) {
			try {
				callbackBinding = bindToMethod.invoke(null,
						AppContextHelper.appContext(), callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void unregisterLifecycleCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		Check.d(callbackBinding != null, "必须先调用registerCallback");
		unbindCallback(AppContextHelper.application(), callbackBinding);
		callbackBinding = null;
		isRegistered = false;
	}

	private void unbindCallback(Application application, Object callback) {
		Method unBindMethod = ReflectionUtils.getMethod(
		        LIFECYCLE_CALLBACK_CLASS,
				"unbind", Application.class, Object.class);
		if (unBindMethod != null) {
			try {
				unBindMethod.invoke(null, AppContextHelper.appContext(),
						callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks ActivityManager for the single most recent task and reads its top activity class; any
	 * failure, SecurityException included, leaves the empty string, which findCurrentActivity
	 * treats as no activity.
	 */
	private static String getTopActivityName() {
		String topActivityClassName = "";
		try {
			ActivityManager manager = AppContextHelper.activityManager();
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
			if (null != runningTaskInfos) {
				ComponentName topActivity = runningTaskInfos.get(0).topActivity;
				topActivityClassName = topActivity.getClassName();
			}
		} catch (SecurityException e) {
			// 捕获这个异常，意味着功能的丧失
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return topActivityClassName;
	}

	/**
	 * Poll period, so the polling path can see a change up to one second late.
	 */
	private final static int CHECK_INTERVAL_MS = 1000;
	/**
	 * Coarse state read by isInForeground; written by updateLifeCycle and notifyPaused, and first
	 * set in the constructor.
	 */
	private ActivityLifeCycle lifeCycle;

	private void createPollTask() {
		pollTask = new Runnable() {

			@Override
			public void run() {
				Activity activity = findCurrentActivity();
				// No top activity of this process was found, so the remembered one is reported as
				// destroyed when it is finishing and as paused otherwise.
				if (activity == null) {
					if (currentActivity != null) {
						if (currentActivity.isFinishing()) {
							notifyDestroy(currentActivity);
						} else {
							notifyPaused(currentActivity);
						}
						// Told once: the activity is resolved again when it is found.
						currentActivity = null;
					}
				} else {
					onActivityChanged(activity);
				}

				if (pollTask != null) { // 防止还没启动，关闭就置为null之后，开启异步无限循环的意外情况
					UIHandler.postDelayed(pollTask, CHECK_INTERVAL_MS);
				}
			}
		};
	}

	private void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		updateLifeCycle(currentActivity);
	}

	/**
	 * A null or finishing activity counts as destroyed; any other counts as resumed, even when the
	 * triggering event was onActivityStarted.
	 */
	private void updateLifeCycle(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			lifeCycle = ActivityLifeCycle.LIFE_ON_RESUME;
		} else {
			lifeCycle = ActivityLifeCycle.LIFE_ON_DESTROY;
		}
	}

	/**
	 * On newer platforms with no binding the lifecycle delegate is registered; otherwise the poll
	 * task is created and posted with no delay. ForegroundMonitor.start stops any earlier task
	 * first, so repeated calls do not double it.
	 */
	public void startMonitoring() {
		if (!isRegistered) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& callbackBinding == null) {
				registerLifecycleCallback();
			} else {
				if (pollTask == null) {
					createPollTask();
					UIHandler.postDelayed(pollTask, 0);
					isRegistered = true;
				}
			}

			foregroundMonitor.start();
		}
	}

	public void stopMonitoring() {
		if (isRegistered) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				unregisterLifecycleCallback();
			} else {
				if (pollTask != null) {
					UIHandler.removeCallbacks(pollTask);
					pollTask = null;
				}
			}
			isRegistered = false;
			foregroundMonitor.stop();
			// Cleared so the next getCurrentActivity performs a fresh lookup.
			currentActivity = null;
		}
	}

	/**
	 * A null listener is not added and a listener already present is ignored, so monitoring is
	 * started only by a new listener.
	 */
	public void addListener(ActivityChangedListener listener) {
		if (listener == null) {
			Check.d(false);
		} else {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
				if (autoStart) {
					startMonitoring();
				}
			}
		}
	}

	public void removeListener(ActivityChangedListener listener) {
		if (listener == null) {
			Check.d(false);
		} else {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
				if (autoStart && listeners.isEmpty()) {
					stopMonitoring();
				}
			}
		}
	}

	/**
	 * 是否应用在前台运行，即当前Activity处于resume状态且应用在前台
	 */
	public boolean isInForeground() {
		// Needs both the activity state and the app-wide flag; the flag comes from a one-second
		// poll and can lag.
		return lifeCycle == ActivityLifeCycle.LIFE_ON_RESUME
				&& foregroundMonitor.isForeground();
	}

	/**
	 * 是否应用可以与用户进行交互
	 */
	public boolean isInteractive() {
		return isInForeground() && !ApplicationUtil.isScreenLocked();
	}

	/**
	 * Looks the activity up again when none is remembered; the result can still be null.
	 */
	public Activity getCurrentActivity() {
		ensureCurrentActivity();
		Check.d(currentActivity != null);
		return currentActivity;
	}

	private void ensureCurrentActivity() {
		if (currentActivity == null) {
			currentActivity = findCurrentActivity();
		}
	}

	/**
	 * Matches the top task's class name against the intents of ActivityThread's mActivities
	 * records and returns the first matching record's activity. Two live instances of one class
	 * yield whichever the map iterates first; a top task from another app matches nothing and
	 * gives null.
	 */
	@SuppressWarnings("unchecked")
	public static Activity findCurrentActivity() {
		String topActivityName = getTopActivityName();
		if (topActivityName == null || topActivityName.length() == 0) {
			return null;
		}
		Object currentActivityThread = ReflectionUtils.invokeStatic(
				"android.app.ActivityThread", "currentActivityThread");
		if (currentActivityThread == null) {
			return null;
		}
		Map<Object, Object> activities = (Map<Object, Object>) ReflectionUtils
				.getFieldValue(currentActivityThread, "mActivities");
		if (activities == null) {
			return null;
		}

		Activity currentActivity = null;
		for (Object activityRecord : activities.values()) {
			Intent intent = (Intent) ReflectionUtils.getFieldValue(
					activityRecord, "intent");
			if (null != intent
					&& topActivityName.equals(intent.getComponent()
							.getClassName())) {
				currentActivity = (Activity) ReflectionUtils.getFieldValue(
						activityRecord, "activity");
				break;
			}
		}

		return currentActivity;
	}

	/**
	 * Reads the foreground state at construction, then on each tick notifies listeners only when
	 * the value flips, e.g. true, true, false notifies once with false.
	 */
	private class ForegroundMonitor {
		private final long intervalMs = 1000;
		private Runnable task;
		private boolean foreground;

		private ForegroundMonitor() {
			this.foreground = ApplicationUtil.isForegroundRunning();
		}

		public boolean isForeground() {
			return foreground;
		}

		public void start() {
			stop();
			UIHandler.postDelayed(task = new Runnable() {
				@Override
				public void run() {
					boolean current = ApplicationUtil.isForegroundRunning();
					if (foreground != current) {
						foreground = current;
						notifyForegroundChanged(foreground);
					}
					// Reposts itself, so the loop runs until stop removes the task from the
					// handler.
					UIHandler.postDelayed(this, intervalMs);
				}
			}, intervalMs);
		}

		public void stop() {
			if (task != null) {
				UIHandler.removeCallbacks(task);
				task = null;
			}
		}
	}
}
