package cn.dallevan.crashsdk.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the crash SDK's CrashApi (the crash SDK, with its native library, is outside code and
 * not part of this build). Only the members CrashSdkManager calls. It is Java-only:
 * - createInstance installs a default uncaught-exception handler; on a crash it writes a crash log
 *   file under the app's files dir (crashsdk/), calls onLogGenerated(file, "java"), then passes the
 *   throwable on to the handler that was the default before.
 * - generateCustomLog writes the custom log to a file in the same dir.
 * - getLastExitType tells whether the last run ended through onExit (kept in the app's prefs).
 * - Nothing is uploaded: uploadCrashLogs leaves the logs on disk. Header infos and info callbacks go
 *   into the log files; the other members do nothing.
 */
public class CrashApi {
    /** getLastExitType: the last run ended through onExit (or there was no last run) */
    private static final int EXIT_NORMAL = 1;
    /** getLastExitType: the last run started but did not reach onExit */
    private static final int EXIT_ABNORMAL = 0;

    private static final String PREFS = "crashsdk_stand_in";
    private static final String KEY_RUN_STATE = "run_state";
    private static final String RUN_STARTED = "started";
    private static final String RUN_EXITED = "exited";
    private static final String LOG_DIR = "crashsdk";

    private final Context mContext;
    private final CustomInfo mCustomInfo;
    private final VersionInfo mVersionInfo;
    private final ICrashClient mClient;
    private final File mLogDir;
    private final int mLastExitType;
    private final AtomicInteger mLogSeq = new AtomicInteger();

    private final Map<String, String> mHeaderInfos = new LinkedHashMap<>();
    private final Map<String, Integer> mInfoCallbacks = new LinkedHashMap<>();

    private Thread.UncaughtExceptionHandler mPrevHandler;
    private volatile Throwable mUncaughtException;
    private Throwable mHandling;
    private volatile boolean mForeground;

    private CrashApi(Context context, CustomInfo customInfo, VersionInfo versionInfo, ICrashClient client) {
        mContext = context.getApplicationContext();
        mCustomInfo = customInfo;
        mVersionInfo = versionInfo;
        mClient = client;
        mLogDir = new File(mContext.getFilesDir(), LOG_DIR);

        // 上次运行是否通过 onExit 结束；本次运行从此刻起记为"已启动"
        SharedPreferences prefs = runPrefs();
        String lastRun = prefs.getString(KEY_RUN_STATE, null);
        mLastExitType = RUN_STARTED.equals(lastRun) ? EXIT_ABNORMAL : EXIT_NORMAL;
        prefs.edit().putString(KEY_RUN_STATE, RUN_STARTED).commit();
    }

    public static CrashApi createInstance(Context context, CustomInfo customInfo, VersionInfo versionInfo,
                                          ICrashClient client, String uploadUrl, boolean enableJavaLog,
                                          boolean enableNativeLog, boolean enableUnexpLog) {
        CrashApi api = new CrashApi(context, customInfo, versionInfo, client);
        if (enableJavaLog) {
            api.mPrevHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    api.onJavaCrash(thread, throwable);
                }
            });
        }
        return api;
    }

    private synchronized void onJavaCrash(Thread thread, Throwable throwable) {
        // 回调里把异常交给线程原来的处理器时，可能经 ThreadGroup 又回到这里：同一个异常只处理一次
        if (throwable == mHandling) {
            return;
        }
        mHandling = throwable;
        mUncaughtException = throwable;
        try {
            StringBuilder body = new StringBuilder();
            body.append("Thread: ").append(thread.getName()).append('\n');
            Writer trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            body.append(trace);
            File file = writeLog("java", true, body, true);
            if (file != null && mClient != null) {
                mClient.onLogGenerated(file, "java");
            }
            if (mCustomInfo.mCallJavaDefaultHandler && mPrevHandler != null) {
                mPrevHandler.uncaughtException(thread, throwable);
            }
        } finally {
            mHandling = null;
        }
    }

    /**
     * Writes one log file: header, body, callback infos. Returns null if it can't be written.
     */
    private File writeLog(String type, boolean header, CharSequence body, boolean footer) {
        StringBuilder text = new StringBuilder();
        if (header) {
            text.append("Version: ").append(mVersionInfo.mVersion)
                    .append(" buildSeq: ").append(mVersionInfo.mBuildSeq)
                    .append(" ").append(mVersionInfo.mSubVersion).append('\n');
            text.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                    .append('\n');
            text.append("Log type: ").append(type).append('\n');
            text.append("Process: ").append(Process.myPid())
                    .append(" foreground: ").append(mForeground).append('\n');
            for (Map.Entry<String, String> entry : mHeaderInfos.entrySet()) {
                text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
            text.append('\n');
        }
        text.append(body).append('\n');
        if (footer) {
            for (String name : mInfoCallbacks.keySet()) {
                text.append("--- ").append(name).append(" ---\n");
                try {
                    text.append(mClient.onGetCallbackInfo(name)).append('\n');
                } catch (Throwable e) {
                    text.append("callback failed: ").append(e).append('\n');
                }
            }
        }

        String prefix = mCustomInfo.mCrashLogPrefix != null ? mCustomInfo.mCrashLogPrefix : "crash";
        File file = new File(mLogDir, prefix + "_" + System.currentTimeMillis() + "_" + mLogSeq.incrementAndGet()
                + "_" + type.replaceAll("[^A-Za-z0-9_-]", "_") + ".log");
        mLogDir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(text.toString());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private SharedPreferences runPrefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Writes the custom log to a file under the app's files dir; true if it was written.
     */
    public synchronized boolean generateCustomLog(CustomLogInfo info) {
        String type = info.mLogType != null ? info.mLogType : "custom";
        return writeLog(type, info.mAddHeader, info.mData, info.mAddFooter) != null;
    }

    /** 1 if the last run ended through onExit (or there was none), 0 if it ended otherwise. */
    public int getLastExitType() {
        return mLastExitType;
    }

    public void onExit() {
        runPrefs().edit().putString(KEY_RUN_STATE, RUN_EXITED).commit();
    }

    /** The Java crash being handled (null before any). */
    public Throwable getUncaughtException() {
        return mUncaughtException;
    }

    /** Every registered callback is asked for its text at the end of each log this stand-in writes. */
    public synchronized void registerInfoCallback(String name, int logTypes) {
        mInfoCallbacks.put(name, logTypes);
    }

    public synchronized void addHeaderInfo(String key, String value) {
        mHeaderInfos.put(key, value);
    }

    public void addStatInfo(String key, String value) {
    }

    public void setForeground(boolean foreground) {
        mForeground = foreground;
    }

    public void setNewInstall() {
    }

    public void setMainProcess() {
    }

    public void crashSoLoaded() {
    }

    public void reportCrashStats(boolean currentProcessOnly) {
    }

    public void resetCrashStats(boolean currentProcessOnly) {
    }

    /**
     * Answers how many log files are waiting; nothing is sent (the upload host the caller names is a
     * placeholder), the files stay in the log dir.
     */
    public int uploadCrashLogs() {
        File[] files = mLogDir.listFiles();
        return files != null ? files.length : 0;
    }
}
