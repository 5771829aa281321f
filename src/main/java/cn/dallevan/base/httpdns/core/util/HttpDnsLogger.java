/*
 * Static logging switch for HttpDNS. info and debug reach Logcat only after setEnabled(…, true),
 * while the error and exception methods always log.
 */
package cn.dallevan.base.httpdns.core.util;

import android.content.Context;
import android.util.Log;

/**
 * HttpDNS日志：info/debug 只在开启后输出，错误总是输出
 */
public class HttpDnsLogger {
    /**
     * volatile, so a change made on one thread is seen by request threads that log on others.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(Context context, boolean enable) {
        enabled = enable;
    }

    public static void info(String tag, String format, Object... args) {
        if (enabled) {
            // The message is formatted only when logging is on.
            Log.i(tag, String.format(format, args));
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void error(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, String.format(format, args), t);
    }

    public static void exception(String tag, Throwable t, String msg) {
        Log.e(tag, msg, t);
    }
}
