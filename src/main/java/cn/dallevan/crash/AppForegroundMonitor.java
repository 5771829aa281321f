/*
 * Tracks whether the app is in the foreground, in the background or idle, and pushes each change
 * to a single IStateChange listener. start() seeds the state from isAppInForeground(), registers
 * receivers for home-key, screen-off and unlock broadcasts, and schedules a polling Runnable that
 * re-checks every second. The poll hands its results to the UI handler through postState, while
 * the receivers call updateState directly. updateState keeps the current and previous state and
 * notifies the listener only on a real change. stop() unregisters and cancels everything on the UI
 * thread and resets both states to -1, so start() must be called again to resume.
 */
package cn.dallevan.crash;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ApplicationUtil;
import cn.dallevan.base.utils.AsyncHandler;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.device.DeviceInfo;

import java.util.List;

/**
 * APP前后台监听器
 */
@SuppressWarnings("deprecation")
public class AppForegroundMonitor {

    // APP从后台恢复到前台
    public static final int STATE_FOREGROUND = 0;
    // App从前台进入到后台
    public static final int STATE_BACKGROUND = 1;
    // App从前台进入到屏幕灭屏
    public static final int STATE_IDLE = 2;

    private static final String FORE_BACKGROUND_TAG = "ForeBackgroundState";
    /**
     * Used both for the first check after start() and as the gap between later checks.
     */
    private static final long CHECK_INTERVAL_MS = 1000;
    /**
     * Read once when the class loads, then matched against the pid of each running-process entry.
     */
    private static final int MY_PID = android.os.Process.myPid();

    private HomeKeyReceiver homeKeyReceiver;
    private ScreenReceiver screenReceiver;
    private Runnable pollRunnable;
    /**
     * -1 means not started yet; start() seeds only from -1, so calling start() again keeps the
     * tracked state.
     */
    private int state = -1;
    /**
     * Stays -1 until the first transition; ScreenReceiver restores this value on unlock only when
     * it is not -1.
     */
    private int previousState = -1;

    /**
     * Only one listener is kept: setStateListener replaces it and stop() clears it.
     */
    private IStateChange stateListener = null;

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and the JVM's class
     * initialization keeps that creation single.
     */
    private static class SingletonHolder {
        private static AppForegroundMonitor INSTANCE = new AppForegroundMonitor();
    }

    private AppForegroundMonitor() {

    }

    public static AppForegroundMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 是否在前台运行
     */
    public static boolean isAppInForeground() {
        // Stays false whenever a lookup returns null or throws, so any failure reads as "not
        // foreground".
        boolean isAppInForeground = false;
        // Before Lollipop the check compares the top component's package with this app's package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final ComponentName cn = ApplicationUtil.getTopComponent();
            if (cn != null) {
                final Context ctx = AppContextHelper.appContext();
                if (ctx != null) {
                    final String pkgName = ctx.getPackageName();
                    isAppInForeground = cn.getPackageName().equals(pkgName);
                }
            }
        } else {
            // From Lollipop on, the own pid is searched for in the running-process list, and only
            // the two importance values in the switch count as foreground. If the pid is absent,
            // the list is empty or the call throws, the result is false.
            try {
                final ActivityManager am = AppContextHelper.activityManager();
                // 该方法可能抛AIDL异常
                if (am != null) {
                    final List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                    if (!CollectionUtil.isEmpty(appProcesses)) {
                        for (RunningAppProcessInfo appProcess : appProcesses) {
                            if (appProcess.pid == MY_PID) {
                                switch (appProcess.importance) {
                                    case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                                    case 150:
                                        return true;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        return isAppInForeground;
    }

    /**
     * 启动App前后台监听器
     */
    public void start() {
        // When the app is not in front at start, the seed is IDLE, not BACKGROUND, so the poll
        // reports BACKGROUND only after the app has been seen in front at least once.
        if (state == -1) {
            state = isAppInForeground() ? STATE_FOREGROUND : STATE_IDLE;
        }

        // 注册广播接收监听
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
            AppContextHelper.registerReceiver(homeKeyReceiver, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            AppContextHelper.registerReceiver(screenReceiver, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT);
        }

        // 注册循环检测
        if (pollRunnable == null) {
            // The handler depends on a device check; stop() repeats the same check so that
            // removeCallbacks targets the same queue.
            final Handler handler = DeviceInfo.isMeizu() ? AsyncHandler.getHandler() : UIHandler.get();
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    // A foreground result is posted on every tick and dropped in updateState when
                    // unchanged. BACKGROUND is posted only when leaving FOREGROUND, so an IDLE
                    // state set by a receiver is not overwritten. Example: FOREGROUND, then the
                    // screen goes off and the state becomes IDLE; on the next tick the app is not
                    // in front and the state is not FOREGROUND, so nothing is posted.
                    boolean isCurrentForeground = isAppInForeground();
                    if (isCurrentForeground) {// 肯定为前台状态
                        postState(STATE_FOREGROUND);
                    } else if (state == STATE_FOREGROUND) {// 非前台运行,且上次为前台
                        postState(STATE_BACKGROUND);
                    }
                    // The Runnable re-posts itself to keep polling; stop() ends the loop by
                    // removing this same instance.
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            };
            handler.postDelayed(pollRunnable, CHECK_INTERVAL_MS);
        }
    }

    /**
     * 停止App前后台监听器
     */
    public void stop() {
        // Posting to the UI thread orders the teardown with the updateState calls that postState
        // queues there.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // 取消注册广播接收监听
                if (homeKeyReceiver != null) {
                    AppContextHelper.appContext().unregisterReceiver(homeKeyReceiver);
                    homeKeyReceiver = null;
                }
                if (screenReceiver != null) {
                    AppContextHelper.appContext().unregisterReceiver(screenReceiver);
                    screenReceiver = null;
                }

                // 移除循环检测
                if (pollRunnable != null) {
                    (DeviceInfo.isMeizu() ? AsyncHandler.getHandler() : UIHandler.get()).removeCallbacks(pollRunnable);
                    // Clearing the fields lets a later start() rebuild the receivers and the poll.
                    pollRunnable = null;
                }

                // Resetting both values makes the next start() seed again and disables the unlock
                // restore until a new transition.
                previousState = state = -1;

                if (stateListener != null) {
                    stateListener = null;
                }
            }
        });
    }

    /**
     * 设置状态监听器
     */
    public void setStateListener(IStateChange stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 获取当前前后台状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取之前前后台状态
     */
    public int getPreviousState() {
        return previousState;
    }

    /**
     * 设置状态
     *
     * @param newState
     * @see #STATE_FOREGROUND
     * @see #STATE_BACKGROUND
     * @see #STATE_IDLE
     */
    private void postState(final int newState) {
        // Polling may run on a background handler, so the update is moved onto the UI thread
        // before any state is touched.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                updateState(newState);
            }
        });
    }

    private void updateState(int newState) {
        // Equal values are ignored, so the listener sees transitions only and previousState always
        // holds the state before the last real change.
        if (state != newState) {
            previousState = state;
            state = newState;

            if (stateListener != null) {
                stateListener.update(newState);
            }
        }
    }

    /**
     * Reacts to close-system-dialogs broadcasts whose "reason" extra is "homekey". It moves
     * FOREGROUND or BACKGROUND to IDLE and leaves IDLE or -1 as they are.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String HOMEKEY_VALUE = "homekey";
        static final String REASON_KEY = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (reason != null && HOMEKEY_VALUE.equals(reason)) {
                    switch (state) {
                        case STATE_FOREGROUND:
                        case STATE_BACKGROUND:
                            // 按Home键, 则设置为 STATE_IDLE
                            updateState(STATE_IDLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Screen-off forces IDLE, and unlock restores the previous state. Example: in FOREGROUND the
     * screen turns off, giving state IDLE with previous FOREGROUND; unlocking calls
     * updateState(FOREGROUND), and previous becomes IDLE.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 屏幕关闭了
                // 设置为 STATE_IDLE
                updateState(STATE_IDLE);
            } else if (Intent.ACTION_USER_PRESENT.equals(action) && getPreviousState() != -1) {// 用户解锁了
                updateState(getPreviousState());
            }
        }
    }
}
