/*
 * Runs the SDK's pre-initialization. It first sets up the app context and log collector, then runs
 * a one-task serial list that extracts manifest data, then configures RemoteClient and stores
 * version info in PersistStore. The manifest task's success callback sets initReady, and
 * initialize reads that flag right after fetchGameInfo returns, so success only counts if the task
 * list has finished by then. When the flag is false, initialize returns false and reports 7101.
 * When it is true, initialize starts X-Data and the crash SDK, installs the crash handlers, and
 * stores ft_pre_inited.
 */
package cn.dallevan.ftimpl.preinit;

import android.content.Context;
import android.text.TextUtils;

import cn.melbenex.sdk.export.InitParam;
import cn.dallevan.FTGameSdk;
import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.stat.init.InitStat;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.task.TaskList;
import cn.dallevan.base.taskpool.TaskExecutor;
import cn.dallevan.base.taskpool.TaskPool;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AsyncHandler;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.channel.ChannelUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.crash.CrashSdkManager;
import cn.dallevan.device.AppInfo;
import cn.dallevan.ftimpl.dns.DnsAdapterImpl;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.stat.LogCollectorImpl;
import cn.dallevan.stat.aclog.Bootstrap;
import cn.dallevan.xdata.XDataManager;

/**
 * 预初始化， 只获取基本信息，以及进行基本的中心配置获取
 */
public class PreInitializer {
    private static final String LOG_TAG = "PreInit";

    /*
      初始化结果
     */
    private boolean initReady;

    /*
     *  初始化的错误信息
     */
    private String errorMessage;

    /*
     * 注册 Crash Handler
     */
    private void registerCrashHandlers() {
        // One CrashSdkManager instance is installed on all four dispatchers. This runs only after
        // CrashSdkManager.init in initialize, so each dispatcher gets the already initialized
        // instance.
        ICrashHandler crashHandler = CrashSdkManager.getInstance();
        UIHandler.setCrashHandler(crashHandler);
        AsyncHandler.setCrashHandler(crashHandler);
        TaskPool.setCrashHandler(crashHandler);
        TaskExecutor.setCrashHandler(crashHandler);
    }

    /*
     * 从 AndroidManifest.xml 里提取游戏信息
     */
    private void fetchGameInfo() {
        // Runs before manifest extraction so that a changed stored SDK version wipes Prefs.OF_VER
        // before anything new is written. Its boolean result is ignored here.
        updateStoredVersion();

        // Only onFailed is overridden. It leaves a message for getErrorMessage, and initReady
        // stays false.
        Task.Callback<Void> fail = new Task.Callback<Void>() {
            @Override
            public void onFailed(Void t) {
                errorMessage = "get game info failed!";
            }
        };
        ExtractManifestTask manifestTask = new ExtractManifestTask(fail);
        // onSuccess is the only place initReady becomes true, and Bootstrap starts only on that
        // path.
        TaskList rootTask = new TaskList.Builder().add(manifestTask).inSerial().callback(new Task.Callback<Void>() {
            @Override
            public void onSuccess(Void t) {
                initReady = true;
                Bootstrap.start();
            }
        }).build();
        rootTask.run();
    }

    /**
     * Returns false only when the stored cver already equals "3.7.5". Otherwise, for example with
     * "3.7.4" or nothing stored, it clears every OF_VER entry (including the account id), stores
     * "3.7.5" and returns true. A second call then returns false.
     */
    private boolean updateStoredVersion() {
        // 存储
        boolean needSave = true;
        String sdkVer = Prefs.OF_VER.get("cn.dallevan.pref.cver", null);
        if (sdkVer != null && StringUtil.equals("3.7.5", sdkVer)){
            // 非首次安装
            needSave = false;
        } else {
            // 首次安装或版本变更
            // 清空历史文件
            Prefs.OF_VER.clear();
            Prefs.OF_VER.put("cn.dallevan.pref.cver", "3.7.5");
        }
        return needSave;
    }

    /**
     * Order matters: AppContextHelper and logging come first, because the later steps
     * (RemoteClient, PersistStore, ProtocolParams.DeviceInfo) read the app context. Returns true
     * only if the manifest task reported success during fetchGameInfo.
     */
    public boolean initialize(Context context) {
        // 首先初始化应用的基本信息（不依赖于网络的）
        AppContextHelper.init(context);
        LogCollectorImpl.getInstance().init(context);
        LogHelper.setLogCollector(LogCollectorImpl.getInstance());


        // 完成配置文件的提取以及中心配置的获取
        fetchGameInfo();

        ChannelUtil.getSubChannelId(context);

        // 基本初始化完毕后，初始化 RemoteClient
        RemoteClient.Config config = new RemoteClient.Config.Builder(context).withConfigClass(RemoteObjName.class)
            .withDnsAdapter(new DnsAdapterImpl())
            .withDebug(false)
            .build();
        // RemoteObjName, whose constants carry @RemoteRequestKey annotations, is passed as the
        // config class. DNS goes through DnsAdapterImpl, and debug is off.
        RemoteClient.getInstance().init(config);

        // 存储游戏的版本信息
        PersistStore.put("ft_game_ver_name", AppInfo.getVersionName());
        // Written on every call, whether or not the manifest task succeeded.
        PersistStore.put("ft_game_ver_code", AppInfo.getVersionCode());

        // 清空账号ID
        Prefs.OF_VER.put("cn.dallevan.pref.account_id", "");

        // 没有sessionId时视为首次启动
        boolean isFirstLaunch = StringUtil.isEmpty(Prefs.RESERVED.get("cn.dallevan.pref.si", null));


        InitStat.start(isFirstLaunch);
        boolean initResult = true;
        // 7101 is the init-failure code reported when the manifest task did not succeed. In that
        // case none of the SDKs below are started.
        if (!initReady) {
            initResult = false;
            InitStat.reportResult(false, 7101, null);
        } else {
            // X-Data starts first, then the crash SDK is initialized, and only then are the
            // handlers registered. ft_pre_inited is written last, so it is set only on the success
            // path.
            initXData(context);
            CrashSdkManager.getInstance().init(context);

            registerCrashHandlers();

            // 记录SDK预初始化的成功状态
            PersistStore.put("ft_pre_inited", true);
        }

        return initResult;
    }

    /**
     * Stays null unless the manifest task failed.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 初始化X-Data采集SDK
     */
    private static void initXData(Context context) {
        // Any exception here is logged and swallowed, so an X-Data failure never changes
        // initialize's true result.
        try {
            // 获取渠道ID
            byte[] channelBytes = StringUtil.fromHexString(AppInfo.getMetaData(context, "cn.dallevan.channelId"));
            channelBytes = ByteUtil.reverseBit(channelBytes);
            String channelId = new String(channelBytes);
            if (!TextUtils.isEmpty(channelId)) {
                PersistStore.put("ft_channel_id", channelId);
            }

            // 渠道子ID
            String subChannelId = ChannelUtil.getSubChannelId(context);
            // When the sub channel lookup gives nothing, exactly two channel ids get a fixed sub
            // channel. Any other channel keeps an empty value, which is not stored.
            if (StringUtil.isEmpty(subChannelId)) {
                LogHelper.d(LOG_TAG, "subChannelId is null");
                if (TextUtils.equals(channelId, "511314")) {
                    subChannelId = "JY_2";
                } else if (TextUtils.equals(channelId, "998164")) {
                    subChannelId = "DG_2";
                }
            }
            if (!StringUtil.isEmpty(subChannelId)) {
                PersistStore.put("ft_sub_channel_id", subChannelId);
            }

            // 组装 X-Data 初始化参数
            InitParam initParam = new InitParam();
            initParam.context = context;
            // String.valueOf turns a missing ft_game_id into the text "null". appId is sent with
            // the same value as gameId.
            initParam.gameId = String.valueOf((Object) PersistStore.get("ft_game_id"));
            initParam.appId = initParam.gameId;
            initParam.channelId = channelId;
            initParam.subChannelId = subChannelId;
            initParam.sdkVer = FTGameSdk.getVersion();
            initParam.bizSrc = FTGameSdk.getSdkName();

            XDataManager.getInstance().init(initParam);
        } catch (Exception e) {
            LogHelper.e("PreInit >> initXData: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
