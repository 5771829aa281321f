/*
 * Static facade that games call to drive a pluggable SDK implementation. init runs a
 * pre-initializer, then builds an implementation through ImplCreator, usually on a worker thread,
 * and parks it in mLoadingSdk. An init-success event, or checkReady seeing the pending adapter
 * report success, promotes it into mSDKImpl via finishInit. login, logout, pay, exit, setRoleData
 * and call all pass checkReady and then forward to mSDKImpl. The event handlers and the lifecycle
 * delegate share the same volatile static state, report statistics, flush Bootstrap, and forward
 * Activity callbacks whenever an active implementation exists.
 */
package cn.dallevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.role.RoleData;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.Subscribe;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.stat.init.InitStat;
import cn.dallevan.base.stat.login.LoginStat;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.NoDoubleClickUtils;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.device.AppInfo;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.ftimpl.FTAdapter;
import cn.dallevan.ftimpl.operation.web.CustomerServiceTask;
import cn.dallevan.ftimpl.operation.web.UserSurveyTask;
import cn.dallevan.ftimpl.phone.PhoneH5Dialog;
import cn.dallevan.ftimpl.preinit.PreInitializer;
import cn.dallevan.loader.SdkLoader;
import cn.dallevan.stat.aclog.Bootstrap;
import cn.dallevan.xdata.XDataManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 返回给第三方游戏接口类 - - 在这里可以看到提供给游戏的的API有哪些
 */
public class FTGameSdk {

    /**
     * Log tag passed to the LogHelper calls in this class.
     */
    private static final String TAG = "FTGameSdk";
    private static final String SDK_NAME = "dssdk";

    // 将真实的SDK的实现层设置为该类单例
    private static volatile ISdk mSDKImpl;
    /**
     * Implementation created by init but not yet promoted. finishInit moves it into mSDKImpl, and
     * the init-failure and exit-success handlers clear it. isInitSuccess and checkReady fall back
     * to it while mSDKImpl is null.
     */
    private static volatile ISdk mLoadingSdk;
    /**
     * One delegate instance, returned by lifeCycle(), that the game feeds its Activity callbacks
     * into.
     */
    private static final IActivityLifeCycle LIFE_CYCLE = new ActivityLifeCycleDelegate();
    /**
     * Set by init, where it makes further init calls return at once and makes checkReady throw. It
     * is cleared by finishInit, the init-failed and exit-success handlers, and a failed pre-init.
     */
    private static volatile boolean mIniting = false;
    /**
     * Debounce flag for exit, set by an accepted exit call and cleared by its timer task.
     */
    private static volatile boolean mExiting = false;


    /**
     * Handlers keyed by SDKEventKey. Login, pay and init-failure outcomes end with Bootstrap.flush
     * so that buffered stats are pushed after each result.
     */
    private static BaseReceiver mReceiver = new BaseReceiver() {
        @Subscribe(event = SDKEventKey.ON_INIT_SUCC)
        private void onInitSuccess() {
            // Promotion runs before the stats and XDataManager start-up, so the implementation is
            // active by the time those follow-up steps run.
            finishInit();
            // 上报初始化成功
            InitStat.reportSuccess();

            //初始化成功后start xdatamanager & startup event.
            XDataManager.getInstance().onStartupSuccess();
            // Only the success path starts Bootstrap at PRIORITY_LT; the failure path just flushes
            // it.
            Bootstrap.start(Bootstrap.PRIORITY_LT);
        }

        @Subscribe(event = SDKEventKey.ON_INIT_FAILED)
        private void onInitFailed(String msg) {
            // mSDKImpl is left as is. A failed re-init through an existing implementation
            // therefore keeps that implementation, while a failed first load leaves both slots
            // null and the next init goes through the loader again.
            mIniting = false;
            mLoadingSdk = null;
            // 上报初始化失败
            InitStat.reportResult(false, 7105, msg);

            Bootstrap.flush();
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_SUCC)
        private void onReset(){
            // Clearing both slots after a successful exit means the next init finds mSDKImpl null
            // and builds a fresh implementation through the loader.
            mSDKImpl = null;
            mLoadingSdk = null;
            mIniting = false;
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_SUCC)
        private void onLoginSuccess() {
            // Closes the login measurement opened by LoginStat.startDsLogin in login().
            LoginStat.reportDsLoginSuccess();

            Bootstrap.flush();
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_FAILED)
        private void onLoginFailed(String msg) {
            // Reports the login as failed with code 7203 and the message from the event.
            LoginStat.reportDsLoginResult(false, 7203, msg);

            Bootstrap.flush();
        }

        @Subscribe(event = SDKEventKey.ON_PAY_SUCC)
        private void onPaySuccess() {

            Bootstrap.flush();
        }



        @Subscribe(event = SDKEventKey.ON_PAY_FAILED)
        private void onPayFailed() {

            Bootstrap.flush();
        }


    };

    /**
     * Factory used by init's worker runnable; a null result is handled there as a load failure
     * rather than thrown.
     */
    public interface ImplCreator {
        ISdk create(Activity activity);
    }

    /**
     * Default creator: SdkLoader loads the delegate against the Application (not the Activity),
     * wired to an FTAdapter on the global EventPublisher.
     */
    private static ImplCreator mImplCreator = new ImplCreator() {
        @Override
        public ISdk create(Activity activity) {
            return new SdkLoader()
                    .loadSdkDelegate(activity.getApplication(), new FTAdapter(EventPublisher.instance()));
        }
    };


    /**
     * Fixed version string reported to callers.
     */
    public static String getVersion() {
        return "3.7.5";
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * Returns the cached value under ft_channel_id when present. Otherwise it decodes manifest
     * meta-data: hex text to bytes, then ByteUtil.reverseBit, then a String, and caches it only if
     * non-empty. A null context or any Throwable yields an empty string.
     */
    public static String getChannelId(Context context) {
        String channelId = "";
        if(context == null)
            return channelId;
        try {
            channelId = PersistStore.get("ft_channel_id");
            if(TextUtils.isEmpty(channelId)){
                channelId = new String(ByteUtil.reverseBit(StringUtil.fromHexString(AppInfo.getMetaData(context, "cn.dallevan.channelId"))));
                if(!TextUtils.isEmpty(channelId)){
                    PersistStore.put("ft_channel_id", channelId);
                }
            }
            return channelId;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 结束初始化阶段，只是内部使用
     */
    private static void finishInit() {
        // Promotion happens only when no implementation is active, so a re-init that went through
        // an existing mSDKImpl keeps it; the pending slot is cleared in both cases.
        mIniting = false;
        if (mSDKImpl == null && mLoadingSdk != null) {
            mSDKImpl = mLoadingSdk;
        }
        mLoadingSdk = null;
    }

    /**
     * 检测SDK是否正常，可用
     */
    private static void checkReady(Activity activity)
            throws IllegalAccessException, IllegalArgumentException {
        // The null-activity check comes first, so it throws IllegalArgumentException even when the
        // SDK is not initialized.
        if (activity == null) {
            LogHelper.d("activity == null,error:Activity参数不能为空.");
            throw new IllegalArgumentException("Activity参数不能为空.");
        }

        if (mSDKImpl == null) {
            LogHelper.d("mSDKImpl==null!!!!!!!!!!!!!!!!!!!!");
            // Covers the case where the pending adapter already reports success but the success
            // event has not yet promoted it; promotion happens here instead of throwing.
            if (mLoadingSdk != null && mLoadingSdk instanceof BaseChannelAdapter &&
                    ((BaseChannelAdapter) mLoadingSdk).isInitSuccess()) {
                LogHelper.d("mSDKImpl==null,但是初始化已经成功");
                finishInit();
            } else {
                LogHelper.d("mSDKImpl==null,请先调用FTGameSDK.init方法.");
                throw new IllegalAccessException("请先调用FTGameSDK.init方法.");
            }
        }
        // This check must stay after the block above. That block may call finishInit, which clears
        // mIniting, so a finished but not yet promoted load passes here. Otherwise mIniting stays
        // true until an init-success, init-failure or reset event (or a pre-init failure) clears
        // it, and every public call that goes through checkReady throws.
        if (mIniting) {
            LogHelper.d("mIniting=true,正在执行初始化.");
            throw new IllegalAccessException("正在执行初始化.");
        }
    }

    /**
     * Prefers the active implementation and falls back to the pending one. Returns false when
     * neither exists or when the one found is not a BaseChannelAdapter.
     */
    public static boolean isInitSuccess() {
        ISdk temp = mSDKImpl;
        if(temp == null)
            temp = mLoadingSdk;
        if(temp != null && temp instanceof BaseChannelAdapter)
            return ((BaseChannelAdapter) temp).isInitSuccess();
        return false;
    }

    /**
     * 初始化SDK
     */
    public static void init(final Activity activity, final SDKParams params) throws Exception {
        //正在初始化，返回
        if (mIniting) {
            // A call made while an init is running returns silently: no exception and no second
            // load.
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("Activity参数不能为空.");
        }
        // The flag is set before branching. On the re-init path it stays set until an init event
        // or a reset clears it.
        mIniting = true;

        // Re-init reuses the active implementation and skips the publish, the pre-initializer and
        // the loader entirely.
        if (mSDKImpl != null) {
            mSDKImpl.init(activity, params);
            return;
        }
        EventPublisher.instance().publish(20015);

        // Pre-init uses the application context. On failure it clears mIniting and throws with the
        // initializer's message; no init event is published on this path.
        PreInitializer initializer = new PreInitializer();
        if(!initializer.initialize(activity.getApplicationContext())){
            LogHelper.e(TAG, "初始化:" + initializer.getErrorMessage());
            mIniting = false;
            throw new Exception(initializer.getErrorMessage());
        }
        final Runnable initRunnable = new Runnable(){

            @Override
            public void run() {
                try {
                    // The field is assigned before init is called on it. A success event published
                    // from inside that init call can therefore find it in finishInit.
                    mLoadingSdk = mImplCreator.create(activity);
                    if (mLoadingSdk == null) {
                        // A null load publishes event 20002 with the message and reports code 7102
                        // instead of throwing, because this may run on a worker thread where the
                        // caller cannot catch.
                        String msg = "apk加载失败，请重试";
                        EventPublisher.instance().publish(20002, msg);
                        InitStat.reportResult(false, 7102, msg);
                    } else {
                        // The implementation receives a new SDKParams built from the caller's
                        // params, not the caller's object itself.
                        mLoadingSdk.init(activity, new SDKParams(params));

                    }
                } catch (Exception e) {
                    // Any exception from loading or init is turned into event 20002 plus code 7106
                    // carrying the exception message.
                    LogHelper.e(TAG, "初始化:" + e.getMessage());
                    EventPublisher.instance().publish(20002, "apk加载失败，请重试");
                    InitStat.reportResult(false, 7106, e.getMessage());
                }
            }
        };

        // 把初始化的过程放到子线程中，避免UI阻塞
        if(UIHandler.isMainThread()){
            new Thread(initRunnable).start();
        }else{
            initRunnable.run();
        }

    }

    /**
     * 登录时调用方法
     */
    public static void login(final Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // Opens the login measurement that the login success and failure handlers close.
        LoginStat.startDsLogin();
        mSDKImpl.login(activity, new SDKParams(params));
    }

    /**
     * 登出时调用的方法
     */
    public static void logout(final Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        mSDKImpl.logout(activity, new SDKParams(params));
    }

    /**
     * 用户进入支付界面时调用方法
     */
    public static void pay(Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // This runs after checkReady, so an uninitialized SDK throws IllegalAccessException before
        // params are inspected. The local pay stat is recorded only for non-empty params.
        if (null == params || params.isEmpty()) {
            throw new IllegalArgumentException("params不能为空");
        }
        LogHelper.statSucc(BizStat.FT_LOCAL_PAY);
        mSDKImpl.pay(activity, new SDKParams(params));
    }

    /**
     * 退出游戏的时候调用的方法
     */
    public static void exit(Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // 1秒后重置退出标记，期间忽略重复的退出调用
        System.out.println("call exit");
        // Calls made while mExiting is set are dropped. The timer clears the flag 1000 ms after
        // the first accepted call, so at most one exit is forwarded per second; then it ends.
        if (!mExiting) {
            // Each accepted call creates its own Timer; the task cancels it after running, which
            // ends the timer's thread.
            final Timer timer = new Timer();
            System.out.println("exit fight");
            mExiting = true;
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   mExiting = false;
                                   System.out.println("1min is lost");
                                   timer.cancel();
                               }
                           },
                    1000);
            // Forwarding happens after the flag is set and the timer is scheduled, so a re-entrant
            // exit call during forwarding is dropped.
            mSDKImpl.exit(activity, new SDKParams(params));
        }
    }

    /**
     * 提交角色相关的信息
     */
    public static void setRoleData(Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // The role snapshot is persisted under ft_role_data only for non-null params. The
        // implementation still receives the original params object, even when it is null.
        if (null != params) {
            RoleData roleData = new RoleData(params);
            PersistStore.put("ft_role_data", roleData);
        }
        mSDKImpl.setRoleData(activity, params);

        // Role events go to XDataManager after forwarding, and only when params is non-null.
        XDataManager engine = XDataManager.getInstance();
        if(null != engine && params != null) {
            engine.reportRoleEvent(params);
        }
    }

    /**
     * 回调方法
     */
    public static void call(final String method, final Activity activity,
                            final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // The method name is passed through unchanged; showCustomerService uses this to route to a
        // configured method.
        mSDKImpl.call(method, activity, new SDKParams(params));

    }

    /**
     * Reads the client config, round-trips it through its JSON string via GsonUtil, and returns
     * true only if phoneWhitelist reads as the exact string "true". For example "TRUE" or "1" give
     * false. A missing key, a null config or any exception also give false.
     */
    public static boolean isShowPhone() {
        boolean flag = false;
        LogHelper.d(TAG, "isShowPhone");
        try {
            JsonObject jsonObject = SystemConfig.getInstance().getClientConfig();
            if (null != jsonObject) {
                String jsonString = jsonObject.toString();
                jsonObject = GsonUtil.toJsonObject(jsonString);
            }

            if (null == jsonObject) {
                return flag;
            }
            LogHelper.d(TAG, jsonObject.toString());
            JsonElement phoneWhitelistElement = jsonObject.get("phoneWhitelist");
            if (null != phoneWhitelistElement) {
                String phoneWhitelistString = phoneWhitelistElement.getAsString();
                LogHelper.d(TAG, "isShowPhone:"+"\n" + phoneWhitelistString);
                if (!StringUtil.isEmpty(phoneWhitelistString)) {
                    if ("true".equals(phoneWhitelistString)) {
                        flag = true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    public static void showPhonePage(final Activity activity, final SDKParams params)
            throws IllegalAccessException, IllegalArgumentException {
        LogHelper.d(TAG, "showPhonePage");
        // The H5 URL comes from PersistStore key ft_phone_h5. An empty value only logs, and no
        // checkReady is done here.
        String phoneH5Url = PersistStore.getString("ft_phone_h5", "");
        LogHelper.d(TAG, "phoneH5Url:"+"\n" + phoneH5Url);
        if(!StringUtil.isEmpty(phoneH5Url)){
            try {
                PhoneH5Dialog phoneH5Dialog = new PhoneH5Dialog(phoneH5Url, activity, new Task.Callback() {
                    @Override
                    public void onFailed(Object o) {
                        handleFailure((Integer) o);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((Integer) o);
                    }

                    public void handleSuccess(Integer obj) {

                    }

                    public void handleFailure(Integer obj) {

                    }
                });
                // The dialog is run only if it reports it is not already showing. Any exception
                // during construction or run records a failed PHONE_DIALOG_SHOW stat.
                if(!phoneH5Dialog.isDialogShowing()){
                    phoneH5Dialog.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.stat(BizStat.PHONE_DIALOG_SHOW).markFail().reportStat();
            }
        } else {
            LogHelper.d(TAG, "phoneH5Url is null");
        }

    }

    public static void showCustomerService(final Activity activity, final SDKParams params) {
        LogHelper.d(TAG, "showCustomerService");
        // Taps within the debounce window of NoDoubleClickUtils are ignored before any stat or
        // config read.
        if (NoDoubleClickUtils.isDoubleClick()) {
            LogHelper.d(TAG, "1秒内多次点击");
            return;
        }
        // A non-empty customerServiceUrlEX is used as a method name for call(). An
        // IllegalAccessException (not initialized, or still initializing) falls through to the H5
        // page, while an IllegalArgumentException for a null activity propagates.
        String customerServiceUrlEX = GsonUtil.getSystemConfigStr("customerServiceUrlEX");
        if (!StringUtil.isEmpty(customerServiceUrlEX)) {
            try {
                call(customerServiceUrlEX, activity, new SDKParams());
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // H5
        String customerServiceUrl;

        try {
            // The call stat is recorded before the URL is read. A failure to read the config then
            // returns without opening anything.
            LogHelper.statSucc(BizStat.CUSTOMER_SERVICE_CALL);
            customerServiceUrl = GsonUtil.getSystemConfigStr("customerServiceUrl");
            LogHelper.d(TAG, "customerServiceUrl:"+"\n" + customerServiceUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An empty config URL falls back to a template whose {gameid} is replaced by the stored
        // ft_game_id; a game id of 123 puts kf_123 in the path.
        if (StringUtil.isEmpty(customerServiceUrl)) {
            String defaultUrl = "http://render.gamesdk.example/p/q/kf_{gameid}/portal.html?biz_str=O%3Alandscape";
            int gameId = PersistStore.get("ft_game_id");
            customerServiceUrl = defaultUrl.replace("{gameid}", gameId + "");
        }
        LogHelper.d(TAG, "showCustomerService:"+"\n" + customerServiceUrl);

        try {
            CustomerServiceTask csTask = new CustomerServiceTask(customerServiceUrl, activity, new Task.Callback() {
                @Override
                public void onFailed(Object o) {
                    handleFailure((Integer) o);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((Integer) o);
                }

                public void handleSuccess(Integer obj) {

                }

                public void handleFailure(Integer obj) {

                }
            });
            // The task opens the page; any exception records a failed customer-service web view
            // stat.
            csTask.run();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
        }

    }

    /**
     * Same flow as the H5 path of showCustomerService, with no method-name override and its own
     * config key, template and stats.
     */
    public static void showUserSurvey(final Activity activity, final SDKParams params) {
        LogHelper.d(TAG, "showUserSurvey");
        if (NoDoubleClickUtils.isDoubleClick()) {
            LogHelper.d(TAG, "1秒内多次点击");
            return;
        }
        String userSurveyUrl;
        try {
            LogHelper.statSucc(BizStat.USER_SURVEY_CALL);
            userSurveyUrl = GsonUtil.getSystemConfigStr("userSurveyUrl");
            LogHelper.d(TAG, "UserSurveyUrl:"+"\n" + userSurveyUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Fallback mirrors the customer-service one, substituting the stored ft_game_id into the
        // survey template.
        if (StringUtil.isEmpty(userSurveyUrl)) {
            String defaultUrl = "http://render.gamesdk.example/p/q/kf_{gameid}/act.html?biz_str=O%3Alandscape";
            int gameId = PersistStore.get("ft_game_id");
            userSurveyUrl = defaultUrl.replace("{gameid}", gameId + "");
        }
        LogHelper.d(TAG, "UserSurvey:"+"\n" + userSurveyUrl);

        try {
            UserSurveyTask csTask = new UserSurveyTask(userSurveyUrl, activity, new Task.Callback() {
                @Override
                public void onFailed(Object o) {
                    handleFailure((Integer) o);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((Integer) o);
                }

                public void handleSuccess(Integer obj) {

                }

                public void handleFailure(Integer obj) {

                }
            });
            // A failure to build or run the task records a failed user-survey web view stat.
            csTask.run();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
        }

    }

    /**
     * Goes straight to XDataManager with no checkReady, so it works before init.
     */
    public static void commitEvent(String eventId, Map<String, Object> parameters) {
        XDataManager.getInstance().commitEvent(eventId, parameters);
    }

    public static IActivityLifeCycle lifeCycle() {
        return LIFE_CYCLE;
    }

    /**
     * Each callback forwards only when mSDKImpl and its lifeCycle() are non-null, so before init
     * or after a reset only the SDK-wide steps run. Throwables or Exceptions are swallowed so that
     * game callbacks never fail.
     */
    private static class ActivityLifeCycleDelegate implements IActivityLifeCycle {

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onConfigurationChanged(activity, newConfig);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onCreate(Activity activity) {
            try {
                // XDataManager startup runs before the null check, so it happens even when no
                // implementation is active yet.
                XDataManager.getInstance().onStartup();
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onCreate(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onStart(Activity activity) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onStart(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onRestart(Activity activity) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onRestart(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onResume(Activity activity) {
            try {
                XDataManager.getInstance().onResume();
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onResume(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onPause(Activity activity) {
            try {
                // Buffered stats are flushed and XDataManager paused before the implementation
                // sees onPause.
                Bootstrap.flush();
                XDataManager.getInstance().onPause();
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onPause(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onStop(Activity activity) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onStop(activity);
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onDestroy(Activity activity) {
            try {
                // Bootstrap, XDataManager and RemoteClient are shut down whether or not an
                // implementation exists. mSDKImpl is cleared only after forwarding, while
                // mLoadingSdk and mIniting are left untouched.
                Bootstrap.stop();
                XDataManager.getInstance().onDestroy();
                RemoteClient.getInstance().shutdown();
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onDestroy(activity);
                    mSDKImpl = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNewIntent(Activity activity, Intent newIntent) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onNewIntent(activity, newIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onSaveInstanceState(activity, outState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            try {
                if (mSDKImpl != null && mSDKImpl.lifeCycle() != null) {
                    mSDKImpl.lifeCycle().onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private FTGameSdk() {

    }
}
