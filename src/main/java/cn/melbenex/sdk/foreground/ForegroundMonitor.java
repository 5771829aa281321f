/*
 * Tracks whether the app is in the foreground, in the background or stopped, and tells a
 * StatScheduler listener on each change. start seeds the state by querying the system, registers a
 * home-key receiver and a screen receiver, and schedules a poll that repeats every second. Poll
 * results go through ThreadHelper.post before setState, while the receivers call setState
 * directly. stop posts a teardown that unregisters both receivers, shuts down TaskExecutor, resets
 * both states to -1 and drops the listener, so a later start begins fresh.
 */
package cn.melbenex.sdk.foreground;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.library.thread.TaskExecutor;
import cn.melbenex.sdk.stat.util.CollectionUtils;
import cn.melbenex.sdk.stat.util.ThreadHelper;
import cn.melbenex.sdk.utils.AppContext;

import java.util.List;

/**
 * 应用前后台监听
 */
public class ForegroundMonitor {
	/** 前台 */
	public static final int STATE_FOREGROUND = 0;
	/** 后台 */
	public static final int STATE_BACKGROUND = 1;
	/** 应用停止运行 */
	public static final int STATE_STOPPED = 2;
	private static final String TAG = "ForeBackgroundState";

	final private static long CHECK_INTERVAL_MS = 1000L;
	final private static NGLog LOG = NGLog.createNGLog(ForegroundMonitor.class.getName());
	/**
	 * Read once at class load and used to find this process's own entry in the running-process
	 * list.
	 */
	final private static int pid = Process.myPid();

	/**
	 * -1 means not started or reset by stop. previousState holds the value from before the last
	 * real change, which ScreenReceiver uses to restore the state after unlock.
	 */
	private int state = -1;
	private int previousState = -1;

	private HomeKeyReceiver homeKeyReceiver;
	private ScreenReceiver screenReceiver;

	/**
	 * The holder class is loaded on the first getInstance call, and class initialization creates
	 * exactly one instance.
	 */
	private static class SingletonHolder {
		private static ForegroundMonitor INSTANCE = new ForegroundMonitor();
	}

	public static ForegroundMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 获取当前界面的ComponentName
	 */
	public static ComponentName getTopActivity() {
		// Asks for at most one running task and returns null when the list is empty, when its
		// first entry is null, or when the call throws (logged as a warning).
		ComponentName cName = null;
		try {
			ActivityManager manager = AppContext.getActivityManager();
			List<RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
			if (!CollectionUtils.isEmpty(runningTasks)) {
				RunningTaskInfo runningTask = runningTasks.get(0);
				if (runningTask != null) {
					cName = runningTask.topActivity;
				}
			}
		} catch (Throwable t) {
			LOG.w(t);
		}
		return cName;
	}

	/**
	 * 判断当前程序处于前台还是后台
	 */
	public static boolean isForeground() {
		boolean isForeground = false;
		// Below Lollipop it compares the top activity's package with the app's own package; from
		// Lollipop on it checks the importance of the entry whose pid matches this process.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ComponentName cn = ForegroundMonitor.getTopActivity();

			if (null != cn) {
				String currentPackageName = AppContext.getContext().getPackageName();
				isForeground = cn.getPackageName().equals(currentPackageName);
			}
		} else {
			ActivityManager am = AppContext.getActivityManager();
			List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
			if (!CollectionUtils.isEmpty(infos)) {
				forloop:
				for (RunningAppProcessInfo info : infos) {
					if (info.pid == pid) {
						// Only FOREGROUND or TOP_SLEEPING_PRE_28 importance sets true; any other
						// importance continues the loop and leaves the result false.
						switch (info.importance) {
							case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
								isForeground = true;
								break forloop;
							case RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28:
								isForeground = true;
								break forloop;
							default:
								continue forloop;
						}
					}
				}
			}
		}
		return isForeground;
	}

	public void start() {
		// Seeds the state only when it is unset: foreground gives FOREGROUND, anything else gives
		// STOPPED, not BACKGROUND. Calling start again keeps the state, and the null checks
		// prevent a second registration.
		if (state == -1) {
			state = isForeground() ? STATE_FOREGROUND : STATE_STOPPED;
		}
		if (homeKeyReceiver == null) {
			homeKeyReceiver = new HomeKeyReceiver();
			AppContext.registerReceiver(homeKeyReceiver, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		}
		if (screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			AppContext.registerReceiver(screenReceiver, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT);
		}
		if (pollTask == null) {
			pollTask = new Runnable() {
				@Override
				public void run() {
					boolean isForeground = ForegroundMonitor.isForeground();
					// Foreground always posts FOREGROUND, which setState ignores when unchanged.
					// Not being in the foreground only moves FOREGROUND to BACKGROUND, so a
					// STOPPED set by a receiver is kept: after screen-off the state is STOPPED,
					// and a background poll changes nothing.
					if (isForeground) {
						postState(STATE_FOREGROUND);
					} else if (state == STATE_FOREGROUND) {
						postState(STATE_BACKGROUND);
					}
					// The task reschedules itself on every run, so polling continues until stop
					// shuts TaskExecutor down.
					TaskExecutor.scheduleTask(CHECK_INTERVAL_MS, this);
				}
			};
			TaskExecutor.scheduleTask(CHECK_INTERVAL_MS, pollTask);
		}
	}

	private Runnable pollTask;

	public void stop() {
		ThreadHelper.post(new Runnable() {

			@Override
			public void run() {
				if (homeKeyReceiver != null) {
					AppContext.getContext().unregisterReceiver(homeKeyReceiver);
					homeKeyReceiver = null;
				}
				if (screenReceiver != null) {
					AppContext.getContext().unregisterReceiver(screenReceiver);
					screenReceiver = null;
				}
				TaskExecutor.shutdown();
				// Clearing pollTask and resetting the state lets the next start schedule a new
				// poll and query the state again.
				pollTask = null;
				previousState = state = -1;
				if (listener != null) {
					listener = null;
				}
			}
		});
	}

	private ForegroundMonitor() {
	}

	private StatScheduler listener = null;

	public void setListener(StatScheduler listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public int getPreviousState() {
		return previousState;
	}

	/**
	 * Routes the change through ThreadHelper, so setState and the listener callback run there
	 * rather than on the polling thread.
	 */
	private void postState(final int newState) {
		ThreadHelper.post(new Runnable() {
			@Override
			public void run() {
				setState(newState);
			}

		});
	}

	private void setState(int newState) {
		// An equal state is a no-op, so repeated FOREGROUND polls do not call the listener, and
		// previousState changes only on a real transition.
		if (state != newState) {
			previousState = state;
			state = newState;
			// 监听前后台切换,自定义处理业务
			if (listener != null) {
				listener.onStateChanged(newState);
			}
		}
	}

	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				ForegroundMonitor.this.setState(ForegroundMonitor.STATE_STOPPED);
			} else if (Intent.ACTION_USER_PRESENT.equals(action) && ForegroundMonitor.this.getPreviousState() != -1) {
				// Unlocking restores the state from before screen-off: FOREGROUND, then screen off
				// gives STOPPED with previous FOREGROUND, then unlock gives FOREGROUND. With no
				// earlier state (-1) the state is kept.
				ForegroundMonitor.this.setState(ForegroundMonitor.this.getPreviousState());
			}
		}
	}

	private class HomeKeyReceiver extends BroadcastReceiver {
		static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Home key moves FOREGROUND or BACKGROUND to STOPPED, while STOPPED or an unset -1
				// is left alone. The poll later restores FOREGROUND once the app is in front
				// again.
				if (reason != null && SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					// 按下了HOME键
					switch (ForegroundMonitor.this.getState()) {
						case ForegroundMonitor.STATE_BACKGROUND:
						case ForegroundMonitor.STATE_FOREGROUND:
							ForegroundMonitor.this.setState(ForegroundMonitor.STATE_STOPPED);
							break;
					}
				}
			}
		}
	}
}
