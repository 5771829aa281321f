/*
 * Wraps the crash-reporting CrashApi. init() builds its config and version info, creates it with
 * the ICrashClient callbacks, loads the native library, adds stat and header fields, reports exit
 * and startup stats, and then starts AppForegroundMonitor with this object as listener. It also
 * queues an upload of pending logs. The API's callbacks feed CrashStats: a generated Java log is
 * classified by the packages in its stack, counters are routed by type, and per-crash callback
 * text lists account, network, orientation, memory and storage values. Game and channel fields are
 * read from PersistStore once, in the singleton constructor, and are reused in the headers and
 * stats. ensureCrashHandler puts back the handler captured at init and remembers what it replaced,
 * so the Java crash callback can forward to it.
 */
package cn.dallevan.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.taskpool.TaskPool;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.PackageUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.crashsdk.export.CrashApi;
import cn.dallevan.crashsdk.export.CustomInfo;
import cn.dallevan.crashsdk.export.CustomLogInfo;
import cn.dallevan.crashsdk.export.ICrashClient;
import cn.dallevan.crashsdk.export.VersionInfo;
import cn.dallevan.ut.device.UTDevice;

import java.io.File;

/**
 * 封装 crash sdk 所有逻辑
 */
public class CrashSdkManager implements ICrashHandler, IStateChange {

    /**
     * The mt_ keys name header fields and the lines of the callback text.
     */
    private static final String KEY_MODEL = "mt_model";
    private static final String KEY_BRAND = "mt_brand";
    private static final String KEY_RES_X = "mt_resX";
    private static final String KEY_RES_Y = "mt_resY";
    private static final String KEY_ORIENT = "mt_orient";

    private static final String KEY_NET = "mt_net";
    private static final String KEY_NET_TYPE = "mt_net_type";

    private static final String KEY_VE = "mt_ve";
    private static final String KEY_SI = "mt_si";
    private static final String KEY_OS = "mt_os";
    private static final String KEY_OS_VER = "mt_os_ver";
    private static final String KEY_FR = "mt_fr";
    private static final String KEY_CTIME = "mt_ctime";
    private static final String KEY_ACCOUNT_ID = "mt_accountId";
    private static final String KEY_RAM = "mt_ram";
    private static final String KEY_SDCARD = "mt_sdcard";
    private static final String KEY_FREE_MEM = "mt_free_mem";
    private static final String KEY_FREE_SDCARD = "mt_free_sdcard";
    private static final String KEY_OPERATOR = "mt_operator";
    private static final String KEY_UTDID = "mt_utdid";

    /**
     * 崩溃回调信息传值key
     */
    private static final String KEY_CUSTOM_JAVA = "custom_java";


    /**
     * Endpoint passed to CrashApi.createInstance for log uploads.
     */
    private static final String UPLOAD_URL = "https://up4.upload.example:8012/upload";

    /**
     * File-name prefix for crash logs, set in createCustomInfo.
     */
    private static final String CRASH_LOG_PREFIX = "mahatmaSDK";

    /**
     * 进程超时等待时间, 单位为毫秒
     */
    private static final int UNEXP_DELAY_MILLIS = 60 * 1000;
    /**
     * 崩溃文件最大数量
     */
    private static final int MAX_LOG_FILES_COUNT = 100;
    /**
     * 每天上报崩溃文件的大小 最大至10MB
     */
    private static final int MAX_UPLOAD_BYTES = 10 * 1024 * 1024;

    /**
     * Prefs key that carries a crash origin into the next run: onLogGenerated writes it, and
     * addStatInfos reads and clears it.
     */
    private static final String ORIGIN_KEY = "crashOrigin";
    /**
     * Substrings searched in stack frames to decide where a Java crash came from.
     */
    private static final String DALLEVAN_PACKAGE = "cn.dallevan";
    private static final String GAMESDK_PACKAGE = "cn.uc.gamesdk";



    private static final String TAG = CrashSdkManager.class.getSimpleName();

    private final static String KEY_PREFIX = "mt_";
    private final static String KEY_GAME_ID = "mt_game_id";
    private final static String KEY_GAME_NAME = "mt_game_name";
    private final static String KEY_VERSION_NAME = "mt_version_name";
    private final static String KEY_VERSION_CODE = "mt_version_code";
    private final static String KEY_USER_ID = "mt_user_id";

    private final static String KEY_CHANNEL_ID = "mt_channel_id";
    private final static String KEY_CHANNEL_VER = "mt_channel_ver";
    private static final String KEY_PKG_NAME = "mt_pkg_name";
    private static final String KEY_IMEI = "mt_imei";
    private static final String KEY_IMSI = "mt_imsi";
    private static final String KEY_MAC = "mt_mac";


    // sdk是否初始化
    private boolean initialized = false;

    /**
     * Taken from Thread.getDefaultUncaughtExceptionHandler() at the end of a successful init; it
     * stays null before that, so ensureCrashHandler does nothing.
     */
    private Thread.UncaughtExceptionHandler crashHandler;
    /**
     * Set only when ensureCrashHandler replaces a different non-null handler; the Java crash
     * callback forwards to both of these fields.
     */
    private Thread.UncaughtExceptionHandler threadPrevHandler; //之前的线程异常处理
    private Thread.UncaughtExceptionHandler defaultPrevHandler; //之前的默认异常处理

    /**
     * Read in the constructor; missing entries give 0 or "". gameVersionCode and channelId are
     * stored as strings.
     */
    private int gameId;
    private String gameVersionName;
    private String gameVersionCode;
    private String channelId;
    private String channelVersion;
    private String buildSeq;

    private CrashApi crashApi;
    private ICrashClient crashClient = new ICrashClient() {
        @Override
        public void onLogGenerated(File logfile, String flag) {
            // 产生崩溃， logfile为本次的崩溃文件

            LogHelper.d(TAG, "产生崩溃文件 : " + logfile.getName());

            // Every generated log is counted with its flag and file name before any
            // classification.
            CrashStats.reportLogGenerated(flag, logfile.getName());

            //gameSdk处理
            if ("java".equals(flag) && crashApi != null) {


                Throwable throwable = crashApi.getUncaughtException();
                if (throwable != null) {

                    try {
                        StackTraceElement[] se = throwable.getStackTrace();
                        String packageName = PackageUtil.getPackageName();
                        boolean isDallevanCrash = false;
                        boolean isGamesdkCrash = false;
                        // Frames are scanned from the top, and the first frame that matches
                        // decides the result. cn.dallevan wins over the gamesdk package, which
                        // wins over the app's own package, and no match counts as game. Example:
                        // frames "android.view.View.x" and then "cn.uc.gamesdk.Login.y" report
                        // gameSdk.
                        for (int i = 0; i < se.length; i++) {

                            LogHelper.d(TAG, se[i].toString());

                            String item = se[i].toString();
                            if (item.contains(DALLEVAN_PACKAGE)) {
                                isDallevanCrash = true;
                                break;
                            }
                            if (item.contains(GAMESDK_PACKAGE)) {
                                isGamesdkCrash = true;
                                isDallevanCrash = false;
                                break;
                            }
                            if (item.contains(packageName)) {
                                isDallevanCrash = false;
                                break;

                            }
                        }
                        if (isDallevanCrash) {
                            CrashStats.reportCrashOrigin("dallevan", 1);

                            LogHelper.d(TAG, "gosdk崩溃");
                            // Saved so that the next init adds an "origin" stat for this crash.
                            Prefs.put(ORIGIN_KEY, DALLEVAN_PACKAGE);
                        } else if (isGamesdkCrash) {
                            CrashStats.reportCrashOrigin("gameSdk", 1);

                            LogHelper.d(TAG, "gameSdk崩溃");
                        } else {
                            CrashStats.reportCrashOrigin("game", 1);
                        }
                    } catch (final Throwable e) {
                    } finally {
                        // Runs after the classification whether or not it threw.
                        LogHelper.exit();
                    }


                    // 需要等待一段时间
                    try {
                        Thread.sleep(2000L);
                    } catch (Throwable e) {

                    }
                    // Either field may be null when ensureCrashHandler never replaced that
                    // handler; each non-null one receives the same throwable.
                    if (threadPrevHandler != null) {
                        // call uncaught exception
                        threadPrevHandler.uncaughtException(Thread.currentThread(), throwable);
                    }
                    if (defaultPrevHandler != null) {
                        defaultPrevHandler.uncaughtException(Thread.currentThread(), throwable);
                    }
                }
            }

        }

        @Override
        public File onBeforeUploadLog(File file) {

            LogHelper.d(TAG, "准备上传文件 : " + file.getName());

            // The file is returned unchanged, so the upload uses the original log.
            return file;
        }

        @Override
        public void onCrashRestarting(boolean isJava) {
            Log.d(TAG, "崩溃sdk正在重启");
        }

        @Override
        public boolean onAddCrashStats(final String processName, final int key, final int value) {
            // 崩溃统计

            if (value > 0) {
                reportCrashCount(processName, key, value);
            }

            return true;
        }


        @Override
        public String onGetCallbackInfo(String flag) {

            // Builds the text for the KEY_CUSTOM_JAVA callback, one "key: value" pair per line
            // ending in CRLF, for example "mt_orient: L" in landscape.
            StringBuilder builder = new StringBuilder();


            builder.append(KEY_ACCOUNT_ID);
            builder.append(": ");
            builder.append(Prefs.OF_VER.get("cn.dallevan.pref.account_id", ""));
            builder.append("\r\n");

            builder.append(KEY_USER_ID);
            builder.append(": ");
            builder.append(PersistStore.get("ft_user_id", ""));
            builder.append("\r\n");

            builder.append(KEY_NET);
            builder.append(": ");
            // The name here and the code under mt_net_type come from two separate getNetworkType()
            // calls.
            builder.append(NetworkUtil.getNetworkType().getName());
            builder.append("\r\n");

            // 横竖屏(L/P)
            builder.append(KEY_ORIENT);
            builder.append(": ");
            builder.append(DeviceUtil.isLandscape() ? "L" : "P");
            builder.append("\r\n");

            //mt_net_type
            builder.append(KEY_NET_TYPE);
            builder.append(": ");
            builder.append(String.valueOf(NetworkUtil.getNetworkType().getCode()));
            builder.append("\r\n");

            //总内存
            builder.append(KEY_RAM);
            builder.append(": ");
            builder.append(String.valueOf(DeviceUtil.getTotalMem()));
            builder.append("\r\n");

            //空闲内存
            builder.append(KEY_FREE_MEM);
            builder.append(": ");
            builder.append(String.valueOf(DeviceUtil.getFreeMem()));
            builder.append("\r\n");

            //sd卡总容量
            builder.append(KEY_SDCARD);
            builder.append(": ");
            builder.append(String.valueOf(DeviceUtil.getSdTotalSize()));
            builder.append("\r\n");

            //sd卡可用容量
            builder.append(KEY_FREE_SDCARD);
            builder.append(": ");
            builder.append(String.valueOf(DeviceUtil.getSdAvailableSize()));
            builder.append("\r\n");

            builder.append(KEY_CTIME);
            builder.append(": ");
            // The time this callback runs, in epoch milliseconds, not the time of the crash.
            builder.append(String.valueOf(System.currentTimeMillis()));
            builder.append("\r\n");


            return builder.toString();
        }
    };


    private static class SingletonHolder {

        private static final CrashSdkManager INSTANCE = new CrashSdkManager();

    }

    /**
     * If a read throws, it is logged and the fields after it keep their defaults. Example: a
     * failure while reading the version code leaves gameVersionCode, channelId, channelVersion and
     * buildSeq null.
     */
    private CrashSdkManager() {
        try {
            gameId = PersistStore.get("ft_game_id", 0);
            gameVersionName = PersistStore.get("ft_game_ver_name", "");
            gameVersionCode = String.valueOf(PersistStore.get("ft_game_ver_code", 0));
            channelId = String.valueOf(PersistStore.get("ft_channel_id", ""));
            channelVersion = PersistStore.get("ft_channel_ver", "");
            buildSeq = PersistStore.get("ft_build_seq", "0");
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }

    }

    public static final CrashSdkManager getInstance() {
        return CrashSdkManager.SingletonHolder.INSTANCE;
    }

    private CustomInfo createCustomInfo() {

        CustomInfo customInfo = new CustomInfo();

        // Both the Java and the native default handlers are still called after the SDK's own
        // handling.
        customInfo.mCallJavaDefaultHandler = true;
        customInfo.mCallNativeDefaultHandler = true;
        //设置崩溃后自身的行为
        customInfo.mUploadUcebuCrashLog = true;

        customInfo.mCrashLogPrefix = CRASH_LOG_PREFIX;
        /**
         *是否需要把日志压缩上传
         */
        customInfo.mZipLog = true;
        /**
         * 进程超时等待时间, 单位为毫秒
         */
        customInfo.mUnexpDelayMillSeconds = UNEXP_DELAY_MILLIS;
        /**
         * 崩溃文件最大数量
         */
        customInfo.mMaxCrashLogFilesCount = MAX_LOG_FILES_COUNT;

        customInfo.mMaxUploadCrashLogCountPerDay = 100;

        // 10 * 1024 * 1024 = 10485760 bytes of uploads per day.
        customInfo.mMaxUploadBytesPerDay = MAX_UPLOAD_BYTES;

        // 启用前后台上报
        customInfo.mEnableStatReport = true;

        customInfo.mMaxUploadCustomLogCountPerDay = 1000;

        // Debug 阶段可以打开
        customInfo.mDebugCrashSDK = true;
        return customInfo;

    }

    private VersionInfo buildVersionInfo(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        // The version comes from prefs with "" as default; the build sequence comes from the app's
        // "build_time" string resource, and an exception from that lookup makes init report
        // failure.
        versionInfo.mVersion = Prefs.OF_VER.get("cn.dallevan.pref.cver", "");
        versionInfo.mBuildSeq = context.getString(RHelper.getString("build_time"));
        versionInfo.mSubVersion = "release";

        return versionInfo;
    }


    @Override
    public synchronized void init(Context context) {
        // synchronized together with the flag makes init a no-op after one success; a failed
        // attempt leaves the flag false, so a later call tries again.
        if (initialized) {
            LogHelper.d(TAG, "crash已经初始化了");
            return;
        }

        try {
            // A CrashStats failure is printed but does not stop crash setup.
            CrashStats.init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Must run first: every later helper returns early or does nothing while crashApi is
            // null, and loadNativeLib notifies the API only when it exists.
            crashApi = CrashApi.createInstance(context, createCustomInfo(), buildVersionInfo(context), crashClient, UPLOAD_URL, true, true, true);

            // 注册callback回调信息接口
            crashApi.registerInfoCallback(KEY_CUSTOM_JAVA, 16);

            //设置一些自定义数据
            loadNativeLib(context);
            addStatInfos();
            initStartupStats();
            addHeaderInfos();

            // 前后台切换监听
            AppForegroundMonitor.getInstance().start();
            // The listener is attached after start(), so a transition handled before this line is
            // not passed to update().
            AppForegroundMonitor.getInstance().setStateListener(this);

            uploadCrashLogs();

            // This handler is the one ensureCrashHandler later puts back on threads and as the
            // default.
            crashHandler = Thread.getDefaultUncaughtExceptionHandler();

            CrashStats.reportInitResult("success");

            // Reached only if every step above completed without an exception.
            initialized = true;
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
            CrashStats.reportInitResult("failed");
        }

    }

    @Override
    public void update(int state) {
        // FOREGROUND maps to true, BACKGROUND and IDLE map to false, and any other value keeps the
        // default of true.
        boolean isForeground = true;
        switch (state) {
            case AppForegroundMonitor.STATE_FOREGROUND:
                isForeground = true;
                break;
            case AppForegroundMonitor.STATE_BACKGROUND:
                isForeground = false;
                break;
            case AppForegroundMonitor.STATE_IDLE:
                isForeground = false;
                break;
        }
        if (crashApi != null) {
                /*
                 *设置当前状态是前台还是后台
                 */
            crashApi.setForeground(isForeground);
        }
    }

    private void initStartupStats() {
        if (crashApi == null) {
            return;
        }

        // 上次退出类型
        int exitType = crashApi.getLastExitType();
        // The previous run's exit type is reported before the crash stats below are reported and
        // reset.
        reportExitType(exitType);


        if (AppUtil.isFirstStartNewInstall() || AppUtil.isFirstStartAfterOverWrite()) {
            crashApi.setNewInstall();
            LogHelper.d(TAG, "覆盖安装");
        }
        crashApi.reportCrashStats(true);

        crashApi.resetCrashStats(true);
        crashApi.setMainProcess();


        // The process starts out marked as foreground; later monitor transitions correct it
        // through update().
        crashApi.setForeground(true);

    }

    private void addHeaderInfos() {
        if (crashApi == null) {
            return;
        }
        // An exception from any lookup skips the remaining headers, while those already added
        // stay.
        try {
            /*
             * 游戏id
             */
            crashApi.addHeaderInfo("module_mt" + gameId, "'ver:" + gameVersionName + "/buildSeq:" + buildSeq + "'");

            crashApi.addHeaderInfo(KEY_GAME_ID, String.valueOf(gameId));

            crashApi.addHeaderInfo(KEY_GAME_NAME, AppUtil.getApplicationName());

            crashApi.addHeaderInfo(KEY_VERSION_NAME, gameVersionName);

            crashApi.addHeaderInfo(KEY_VERSION_CODE, gameVersionCode);

            crashApi.addHeaderInfo(KEY_VE, Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));

            crashApi.addHeaderInfo(KEY_CHANNEL_ID, channelId);

            crashApi.addHeaderInfo(KEY_CHANNEL_VER, channelVersion);

            /*
             * game pkg name
             */
            crashApi.addHeaderInfo(KEY_PKG_NAME, PackageUtil.getPackageName());
            crashApi.addHeaderInfo(KEY_MAC, DeviceUtil.getMAC());

            // 设备型号
            crashApi.addHeaderInfo(KEY_MODEL, DeviceUtil.getModel());

            // 设备品牌
            crashApi.addHeaderInfo(KEY_BRAND, DeviceUtil.getModelBrand());

            // 横向分辨率
            crashApi.addHeaderInfo(KEY_RES_X, String.valueOf(DeviceUtil.getDeviceWidth()));

            // 竖屏分辨率
            crashApi.addHeaderInfo(KEY_RES_Y, String.valueOf(DeviceUtil.getDeviceHeight()));

            // 操作系统
            crashApi.addHeaderInfo(KEY_OS, "android");

            // 操作系统版本
            crashApi.addHeaderInfo(KEY_OS_VER, String.valueOf(Build.VERSION.SDK_INT));
            // Combines the SDK string, manufacturer, model and release, for example "API Level-" +
            // SDK + " - " + MANUFACTURER + " " + MODEL + "-" + RELEASE.
            crashApi.addHeaderInfo(KEY_FR, "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.VERSION.RELEASE);

            // 设备唯一Id: UTDID
            String utdid = UTDevice.getUtdid(AppContextHelper.appContext());
            crashApi.addHeaderInfo(KEY_UTDID, utdid);
            // 运营商
            crashApi.addHeaderInfo(KEY_OPERATOR, DeviceUtil.getSimOperatorName());

            crashApi.addHeaderInfo(KEY_IMEI, DeviceUtil.getIMEI());

            crashApi.addHeaderInfo(KEY_IMSI, DeviceUtil.getIMSI());

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }




    /**
     * 是否初始化
     */
    public boolean isInitialized() {
        return initialized;
    }


    /**
     * 生成自定义日志(非崩溃)
     */
    public void generateCustomLog(String stackTrace, String data) {
        // Does nothing until init has created the API.
        if (crashApi == null) {
            return;
        }
        // A null stackTrace makes the StringBuffer constructor throw a NullPointerException.
        CustomLogInfo fileInfo = new CustomLogInfo(new StringBuffer(stackTrace), data);
        fileInfo.mAddHeader = true;
        fileInfo.mAddLogcat = true;
        fileInfo.mAddFooter = true;
        crashApi.generateCustomLog(fileInfo);
    }


    private void addStatInfos() {
        if (crashApi == null) {
            return;
        }

        crashApi.addStatInfo("ve", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));
        crashApi.addStatInfo("gn", AppUtil.getApplicationName());
        crashApi.addStatInfo("gid", String.valueOf(gameId));
        crashApi.addStatInfo("gvn", gameVersionName);
        crashApi.addStatInfo("chnlid", channelId);
        crashApi.addStatInfo("chnlve", channelVersion);
        crashApi.addStatInfo("ismockchannel", String.valueOf(Prefs.get("prefs_key_is_from_mock_channel", false)));

        // Read and then cleared, so the origin is attached only on the first init after the crash,
        // and only when the stored value is cn.dallevan.
        String flag = Prefs.get(ORIGIN_KEY, "");
        Prefs.put(ORIGIN_KEY, "");
        LogHelper.d(TAG, "崩溃源头：" + flag);
        if (DALLEVAN_PACKAGE.equals(flag)) {
            crashApi.addStatInfo("origin", "cn.dallevan");
        }

    }


    @Override
    public void exit() {
        // Does nothing if init never created the API.
        if (null != crashApi) {
            crashApi.onExit();
            LogHelper.d(TAG, "退出成功");
        }

    }

    /**
     * 上传崩溃日志
     */
    private void uploadCrashLogs () {
        // The upload runs on a TaskPool thread so init does not wait for it; the null check runs
        // at execution time.
        TaskPool.execute(new Runnable() {
            @Override
            //异步上传崩溃日志
            public void run() {
                if (crashApi != null) {
                    crashApi.uploadCrashLogs();
                }
            }
        });
    }

    /**
     * 统计进程退出类型
     */
    private void reportExitType(int exitType) {
        LogHelper.d(TAG, "exitType:" + exitType);

        // Exit type 1 reports 100, and any other type reports 101. Types 2 to 6 then add one more
        // code. Example: exit type 3 reports 101 and then 105, while type 1 reports only 100.
        if (exitType != 1) {
            CrashStats.reportExitStat(101);
        } else {
            CrashStats.reportExitStat(100);
        }

        switch (exitType) {
            case 2:
                CrashStats.reportExitStat(104);
                break;
            case 3:
                CrashStats.reportExitStat(105);
                break;
            case 4:
                CrashStats.reportExitStat(106);
                break;
            case 5:
                CrashStats.reportExitStat(102);
                break;
            case 6:
                CrashStats.reportExitStat(103);
                break;
        }


    }


    /**
     * 上报崩溃统计
     *
     * @param processName  进程名
     * @param type         崩溃类型
     * @param crashCounter 崩溃次数
     */
    private void reportCrashCount(final String processName, final int type, final int crashCounter) {
        // Only counts for the process whose name equals the package name are reported; null or
        // empty names are skipped.
        if (TextUtils.isEmpty(processName) || !processName.equals(PackageUtil.getPackageName())) {
            return;
        }


        // Types 2, 3, 4, 7, 8, 10 and 11 get a named report, and every type, listed or not, also
        // reaches reportCrashStat. Example: type 7 with count 2 reports ("crash_fg", "native", 2)
        // and then reportCrashStat(7, 2).
        switch (type) {
            case 10:
                LogHelper.d(TAG, "anr崩溃数：" + crashCounter);

                CrashStats.reportAnrCount(crashCounter);

                break;

            case 8:
                //native日志上报
                LogHelper.d(TAG, "jni后台崩溃数：" + crashCounter);

                CrashStats.reportCrashCount("crash_bg", "native", crashCounter);
                break;
            case 7:
                //native日志上报
                LogHelper.d(TAG, "jni前台崩溃数：" + crashCounter);

                CrashStats.reportCrashCount("crash_fg", "native", crashCounter);

                break;
            case 3:
                //java日志上报
                LogHelper.d(TAG, "java前台崩溃数：" + crashCounter);

                CrashStats.reportCrashCount("crash_fg", "java", crashCounter);

                break;
            case 4:
                //java日志上报
                LogHelper.d(TAG, "java后台崩溃数：" + crashCounter);

                CrashStats.reportCrashCount("crash_bg", "java", crashCounter);

                break;
            case 11:
                //unexp上报
                LogHelper.d(TAG, "unexp前台崩溃数：" + crashCounter);

                CrashStats.reportCrashCount("crash_fg", "unexp", crashCounter);

                break;
            /**
             * 前台崩溃总数
             *
             */
            case 2:
                LogHelper.d(TAG, "前台崩溃总数：" + crashCounter);

                CrashStats.reportForegroundCrashCount(crashCounter);

                break;
        }
        CrashStats.reportCrashStat(type, crashCounter);

    }


    private void loadNativeLib(Context context) {
        boolean loaded = false;
        try {
            // Prefers libgocrashsdk.so in the lib folder next to the files directory and falls
            // back to loading by library name. Any Throwable, such as a link error, is logged, and
            // then crashSoLoaded is not called.
            String path = context.getFilesDir().getParent() + File.separator + "lib" + File.separator + "libgocrashsdk.so";
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                System.load(path);
            } else {
                System.loadLibrary("gocrashsdk");
            }
            loaded = true;
        } catch (Throwable e) {
            LogHelper.e(TAG, e.getMessage());
        }

        if (loaded && crashApi != null) {
            crashApi.crashSoLoaded();
        }
    }

    @Override
    public void ensureCrashHandler(Thread thread) {
        // Before init this does nothing. A current handler that is non-null and different is
        // replaced with crashHandler and remembered, first for the default handler and then for
        // the given thread. A null handler is left unset, and each call overwrites the remembered
        // handler with the latest one replaced.
        if (crashHandler != null) {
            Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultUncaughtHandler != null && !defaultUncaughtHandler.equals(crashHandler)) {
                defaultPrevHandler = defaultUncaughtHandler;
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
            if (thread != null) {
                Thread.UncaughtExceptionHandler threadUncaughtHandler = thread.getUncaughtExceptionHandler();
                if (threadUncaughtHandler != null && !threadUncaughtHandler.equals(crashHandler)) {
                    threadPrevHandler = threadUncaughtHandler;
                    thread.setUncaughtExceptionHandler(crashHandler);
                }
            }
        }
    }


    @Override
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        // Returns null until init has succeeded.
        return crashHandler;
    }

}
