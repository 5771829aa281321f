/*
 * Writes debug, warning and error lines to the Android log under one tag.
 */
package cn.dallevan.downloadlib.logic;

import android.util.Log;

/**
 * Log output of the download library.
 */
final class DownloadLogger {
    private static final String TAG = "Download";

    void debug(String message, Object... args) {
        // Formats only when arguments are given, so a lone message containing '%' is logged
        // unchanged.
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    void warn(Throwable t) {
        Log.w(TAG, t);
    }

    void error(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
