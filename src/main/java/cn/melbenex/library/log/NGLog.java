package cn.melbenex.library.log;

import android.util.Log;

/**
 * Logcat wrapper of the library code. Debug lines print only when debug logging is on for the
 * "NGLog" tag (adb shell setprop log.tag.NGLog DEBUG); warnings and errors always print.
 */
public class NGLog {

    private static final String DEBUG_TAG = "NGLog";

    private final String tag;

    private NGLog(String tag) {
        this.tag = tag;
    }

    public static NGLog createNGLog(String tag) {
        return new NGLog(tag);
    }

    public boolean isDebug() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    /**
     * With args the message is a String.format pattern.
     */
    public void d(String msg, Object... args) {
        if (isDebug()) {
            Log.d(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public void w(Object msg) {
        if (msg instanceof Throwable) {
            Log.w(tag, (Throwable) msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
