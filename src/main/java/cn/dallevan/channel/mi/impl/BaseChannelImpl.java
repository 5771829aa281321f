/*
 * Connects a host SDK's event bus to a channel SDK. A subclass supplies the abstract channel
 * hooks, and this base class runs them, catches their failures and publishes numbered result
 * events. Work arrives two ways: internal events handled by the anonymous receiver (init result,
 * order creation, exit, reinit), and direct calls such as login, logout, exit, call and
 * setRoleData. Each entry point first stores the activity in the shared weak reference, so that
 * runnables posted for later read the latest one. Subclasses report outcomes through the protected
 * success methods and the public failure methods, which build error text from a static
 * code-to-description table filled at class load.
 */
package cn.dallevan.channel.mi.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.channel.mi.ActivityLifeCycle;
import cn.dallevan.channel.mi.bean.Product;
import cn.dallevan.channel.mi.bean.RoleData;
import cn.dallevan.channel.mi.login.CheckLoginEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseChannelImpl extends BaseChannelAdapter {

    protected static final String TAG = "BaseChannelImpl";

    private static final String VERSION = "1.0.0";

    /**
     * Overwritten by every entry point; runnables posted to the UI thread read it when they run,
     * so they see whichever activity was stored last, and get() yields null once that activity has
     * been collected.
     */
    protected WeakReference<Activity> mActivityRef;

    /**
     * Keyed by the decimal string of an ErrorCode value; filled only by the static block and read
     * by getErrorDes.
     */
    private static Map<String, String> errorCodeMap = new HashMap<String, String>();

    /**
     * Created on the first init-success event, wrapping the lifecycle from mFTAdapter; until then
     * lifeCycle() returns null.
     */
    private ActivityLifeCycle mLifeCycle;

    private BaseReceiver mFTEventReceiver = new BaseReceiver() {

        @Subscribe(event = InternalEventKey.FT_EXIT_QUIT)
        private void onExit() {
            LogHelper.i(TAG, "call exit success");
            mahatmaExitSuccess();
		}
        @Subscribe(event = InternalEventKey.FT_INIT_SUCC)
        private void onFTInitSucc(final Activity activity, final SDKParams params) {
            // Stored before the runnable is posted so that mActivityRef.get() inside it returns
            // this activity.
            mActivityRef = new WeakReference<Activity>(activity);
            try {
                if ( mLifeCycle == null ) {
                    mLifeCycle = new ActivityLifeCycle(mFTAdapter.lifeCycle());
                }
                LogHelper.i(TAG, "Call Channel init");
                LogHelper.d(TAG, "\u9286\u6051nit\u9286\ufffd" + params.toString() );
                // Read from manifest meta-data; the two-argument getMetaValue falls back to "", so
                // a missing entry takes the failure branch with text "程序异常，请重新启动游戏，错误码=-20115".
                String screenType = getMetaValue(activity, "cn.dallevan.screenType");
                LogHelper.d(TAG, "screenType:"+screenType );
                if ( StringUtil.isEmpty(screenType) ) {
                    LogHelper.e( "渠道参数screenType为空" );
                    channelInitFailedImp(null, null, ErrorCode.CHANNEL_SCREEN_TYPE_NULL);
                }else {
                    // channelInit runs later on the UI thread, so its exceptions must be caught
                    // inside the runnable; the outer try has returned by then.
                    UIHandler.post(new Runnable() { //初始化 规定在UI线程
                        @Override
                        public void run() {
                            try {
                                channelInit(mActivityRef.get(), params,screenType);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                channelInitFailedImp(null, null, ErrorCode.INVOKE_CHANNEL_INIT_EXCEPTION);
                            }
                        }
                    });
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                channelInitFailedImp(null, null, ErrorCode.INVOKE_CHANNEL_INIT_EXCEPTION);
            }
        }

        @Subscribe(event = InternalEventKey.FT_INIT_FAILED)
        private void onFTInitFailed(SDKParams sdkParams) {
            // Puts the state back to NO_INIT, the same value channelInitFailedImp sets.
            mInitState = InitState.NO_INIT;
        }

        @Subscribe(event = InternalEventKey.FT_REMOTE_LOGIN_SUCC)
        private void onFTRemoteLoginSuccess(SDKParams sdkParams) {
            notifyChannelRemoteLoginSuccess(sdkParams);
        }

        @Subscribe(event = InternalEventKey.FT_CREATE_ORDER_FAILED)
        private void onFTPayFailed(SDKParams sdkParams) {
            LogHelper.i(TAG, "Channel receive sdk pay failed");
            // No channel code or description is given, so the internal format applies, e.g.
            // "支付失败，请重新支付，错误码=-20116", with an empty order id.
            channelPayFailedImp(sdkParams,"",null, null, ErrorCode.CREATE_ORDER_FAILED);
        }

        @Subscribe(event = InternalEventKey.FT_CREATE_ORDER_SUCC)
        private void onFTCreateOrderSucc(final Activity activity, final SDKParams params) {
            mActivityRef = new WeakReference<Activity>(activity);
            try {
                LogHelper.i("call channle pay");
                // Missing keys fall back to defaults: amount 0, callback URL and callback params
                // null, every other field "".
                String productName = params.get("payProductName", "");
                float amount = params.get("amount", 0);
                String orderId = params.get("dsOrderId", "");
                String productID = params.get("payProductID", "");
                String productDescribe = params.get("payProductDescribe", "");
                String callBackUrl = params.get("payCallbackURL", null);
                String callbackParam = params.get("payCallbackParams", null);
                final Product product = new Product();
                product.setOrderID(orderId)
                        .setAmount(amount)
                        .setProductID(productID)
                        .setProductName(productName)
                        .setProductDescribe(productDescribe)
                        .setCallbackURL(callBackUrl)
                        .setCallbackParam(callbackParam);
                LogHelper.d(TAG, product.toString());
                // Payment is invoked on the UI thread; a failure there is reported with the
                // product's order id, while the outer catch reports an empty id.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            channelPay(mActivityRef.get(), product, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                            channelPayFailedImp(params, product.getOrderID(), null, null, ErrorCode.INVOKE_CHANNEL_PAY_EXCEPTION);
                        }
                    }
                });
                // Records only that the pay call was posted; the result of the payment itself is
                // recorded by channelPaySuccess or channelPayFailedImp.
                LogHelper.statSucc(ChannelBizStat.LOCAL_PAY);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.i(TAG, "Channel pay catch");
                LogHelper.statFail(ChannelBizStat.LOCAL_PAY);
                channelPayFailedImp(params, "", null, null, ErrorCode.INVOKE_CHANNEL_PAY_EXCEPTION);
            }
        }

        // Event 20015 triggers detach() before a reinit.
        @Subscribe(event = 20015)
        private void onPrepareReinit() {
            detach();
        }
    };

    static {
        // Binds each internal code to a description; several codes share one text, e.g. both init
        // codes and the screen-type code get the restart message.
        bindErrorDes( ErrorCode.INVOKE_CHANNEL_INIT_EXCEPTION, ErrorDesc.INIT_DES_APP_EXCEPTION );
        bindErrorDes( ErrorCode.CHANNEL_INIT_FAILED_CALLBACK, ErrorDesc.INIT_DES_APP_EXCEPTION );
        bindErrorDes( ErrorCode.INVOKE_CHANNEL_LOGIN_EXCEPTION, ErrorDesc.LOGIN_FAILED_RE_LOGIN );
        bindErrorDes( ErrorCode.CHANNEL_LOGIN_FAILED_CALLBACK, ErrorDesc.LOGIN_FAILED_RE_LOGIN );
        bindErrorDes( ErrorCode.INVOKE_CHANNEL_PAY_EXCEPTION, ErrorDesc.PAY_FAILED_RE_PAY );
        bindErrorDes( ErrorCode.CHANNEL_PAY_FAILED_CALLBACK, ErrorDesc.PAY_FAILED_RE_PAY );
        bindErrorDes( ErrorCode.CHANNEL_SCREEN_TYPE_NULL, ErrorDesc.INIT_DES_APP_EXCEPTION );
        bindErrorDes( ErrorCode.CREATE_ORDER_FAILED, ErrorDesc.PAY_FAILED_RE_PAY );
    }

    public BaseChannelImpl(ISdk parent, IEventPublisher eventPublisher) {
        super(parent, eventPublisher);
    }

    /**
     * Returns null when getGamePackageInfo could not find the package.
     */
    public static String getPackageName(Context ctx) {
        PackageInfo pi = getGamePackageInfo(ctx);
        if (pi != null) {
            return pi.packageName;
        } else {
            return null;
        }
    }

    public static PackageInfo getGamePackageInfo(Context ctx) {
        // Looks up the application's own package through the application context; a
        // NameNotFoundException is printed and null is returned.
        ctx = ctx.getApplicationContext();
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * A null description is stored as "", and the key is String.valueOf(errorCode), so -20108 is
     * stored under "-20108".
     */
    private static void bindErrorDes( int errorCode, final String errorDes) {
        String errorDesTemp  = errorDes;
        if ( errorDesTemp == null ) {
            errorDesTemp = "";
        }
        errorCodeMap.put(String.valueOf(errorCode), errorDesTemp);
    }

    /**
     * Unlike logout and exit, the runnable uses the captured activity parameter rather than
     * mActivityRef. Any Throwable from channelLogin becomes a login failure event without a
     * channel code. The LOCAL_LOGIN success stat only means the call was posted.
     */
    public void login(final Activity activity, final SDKParams sdkParams) {
        mActivityRef = new WeakReference<Activity>(activity);
        try {
            LogHelper.i(TAG, "call channel login");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        channelLogin(activity, sdkParams);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogHelper.e("登录校验失败:" + e.getMessage());
                        channelLoginFailedImp(null, null, ErrorCode.INVOKE_CHANNEL_LOGIN_EXCEPTION);
                    }
                }
            });
            LogHelper.statSucc(ChannelBizStat.LOCAL_LOGIN);
        } catch (Exception e) {
            LogHelper.statFail(ChannelBizStat.LOCAL_LOGIN);
            e.printStackTrace();
            channelLoginFailedImp(null, null, ErrorCode.INVOKE_CHANNEL_LOGIN_EXCEPTION);
        }
    }

    /**
     * An exception from channelLogout is only printed; no failure event is published.
     */
    public void logout(Activity activity, SDKParams sdkParams) {
        mActivityRef = new WeakReference<Activity>(activity);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.i(TAG, "Channel call logout");
                    channelLogout(mActivityRef.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * As with logout, an exception from channelExit is only printed and publishes nothing.
     */
    public void exit(final Activity activity, final SDKParams sdkParams) {
        mActivityRef = new WeakReference<Activity>(activity);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.i(TAG, "Channel call exit");
                    channelExit(mActivityRef.get(), sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. On return it publishes 20010 with the api name;
     * on any Throwable it publishes 20011 with -1 and the exception message.
     */
    public void call(String api, Activity activity, SDKParams sdkParams) {
        mActivityRef = new WeakReference<Activity>(activity);
        try {
            LogHelper.d(TAG, "Channel call method api=" + api);
            channelExtendCall(api, activity, sdkParams);
            publish(20010, api);
        } catch (Throwable e) {
            e.printStackTrace();
            publish(20011, -1, e.getMessage());
        }
    }

    public IActivityLifeCycle lifeCycle() {
        return this.mLifeCycle;
    }

    public void checkProtocol() throws IllegalArgumentException {
    }

    @Override
    protected void doInit(Activity activity, SDKParams sdkParams) {
        // Null params are replaced with a fresh SDKParams so both flags can be added before the
        // call is handed to super.doInit.
        mActivityRef = new WeakReference<>(activity);
        LogHelper.i(TAG, "do init add loading");
        if(sdkParams == null) {
            sdkParams = new SDKParams();
        }
        sdkParams.put("showSplash", true)
                 .put("delayInitLoading", true);
        super.doInit(activity,sdkParams);
    }

    @Override
    public void setRoleData(Activity activity, SDKParams sdkParams) {
        mActivityRef = new WeakReference<>(activity);
        // The superclass is called first, then a RoleData is built on the caller's thread; absent
        // keys become "". Some keys map to other names: zoneId to serverID, opportunityType to
        // occasion, roleVipLevel to vipLevel. Exceptions are only printed.
        super.setRoleData(activity, sdkParams);
        try {
            LogHelper.d(TAG, "call setRoleData");

            RoleData roleData = new RoleData();
            roleData.setRoleID(sdkParams.get("roleId", ""))
                    .setRoleName(sdkParams.get("roleName", ""))
                    .setRoleLevel(sdkParams.get("roleLevel", ""))
                    .setServerID(sdkParams.get("zoneId", ""))
                    .setServerName(sdkParams.get("zoneName", ""))
                    .setOccasion(sdkParams.get("opportunityType", ""))
                    .setUnionName(sdkParams.get("unionName", ""))
                    .setGameMoney(sdkParams.get("gameMoney", ""))
                    .setRoleCreateTime(sdkParams.get("roleCreateTime", ""))
                    .setVipLevel(sdkParams.get("roleVipLevel", ""))
                    .setRoleUnionId(sdkParams.get("roleUnionId", ""))
                    .setRoleUnionTitleId(sdkParams.get("roleUnionTitleId", ""))
                    .setRoleUnionTitleName(sdkParams.get("roleUnionTitleName", ""))
                    .setRoleProfessionId(sdkParams.get("roleProfessionId", ""))
                    .setRoleProfessionName(sdkParams.get("roleProfessionName", ""))
                    .setRoleGender(sdkParams.get("roleGender", ""))
                    .setRolePowerValue(sdkParams.get("rolePowerValue", ""))
                    .setRoleFriendList(sdkParams.get("roleFriendList", ""));
            LogHelper.d(TAG, roleData.toString());
            channelSetRoleData(activity, roleData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * channelInit, channelLogin and channelPay run inside UI-thread runnables, and any exception
     * they throw is turned into a failure event; channelExtendCall and channelSetRoleData run on
     * the caller's thread.
     */
    protected abstract void channelInit(Activity activity, SDKParams sdkParams, String screenType) throws Exception;

    protected abstract void channelLogin(Activity activity, SDKParams sdkParams) throws Exception;

    protected abstract void channelLogout(Activity activity);

    protected abstract void channelPay(Activity activity, Product product, SDKParams sdkParams) throws Exception;

    protected abstract void channelExit(Activity activity, SDKParams sdkParams);

    protected abstract void channelExtendCall(String api, Activity activity, SDKParams sdkParams);

    protected abstract void channelSetRoleData(Activity activity, RoleData roleData);

    /**
     * Subclasses call this when the channel SDK finishes init; it marks the state INITED and
     * publishes 20001.
     */
    protected void channelInitSuccess() {
        mInitState = InitState.INITED;
        LogHelper.i(TAG, "Channel init success");
        publish(20001);
    }

    protected void channelLoginSuccess(Activity activity, CheckLoginEx checkLoginEx) {
        // Serializes the login result to JSON with Gson and publishes 20003 with the activity
        // under "activityMain" and the JSON under "objCheckLoginEx".
        String exJson = GsonUtil.gson().toJson(checkLoginEx, CheckLoginEx.class);


        SDKParams sdkParams = new SDKParams( "activityMain", activity )
                .put("objCheckLoginEx",exJson);
        LogHelper.statSucc(ChannelBizStat.REMOTE_LOGIN);
        publish(20003,sdkParams);
        LogHelper.i(TAG,"channel login success");
    }

    /**
     * Empty hook, invoked by the receiver on FT_REMOTE_LOGIN_SUCC; subclasses override it to act
     * on that event.
     */
    protected void notifyChannelRemoteLoginSuccess(SDKParams sdkParams){

    }

    protected void channelPaySuccess(SDKParams sdkParams, String orderId) {
        LogHelper.i(TAG, "dallevan call cp pay success:" + orderId);
        // Writes the message into the caller's params; order id "A1" gives "订单:A1支付成功". Those same
        // params are then published with 20008.
        publish(20008, sdkParams.put("paySuccMsg", "订单:" + orderId + "支付成功") );
        LogHelper.statSucc(ChannelBizStat.REMOTE_PAY);
    }

    protected void channelLogoutSuccess(Activity activity) {
        LogHelper.i(TAG, "Logout success");
        publish(20005, new SDKParams("activityMain", activity));
    }

    protected void mahatmaExit(final Activity activity, final SDKParams sdkParams) {
        // Adds the activity under "activityMain" to the caller's params and publishes 20012;
        // sdkParams must be non-null because put is called on it.
        publish(20012, sdkParams.put("activityMain", activity));
    }

    protected void channelExitSuccess() {
        publish(20006);
    }

    protected void channelExitFailed() {
        publish(20007);
    }

    /**
     * Invoked by the receiver when the FT_EXIT_QUIT event arrives.
     */
    protected abstract void mahatmaExitSuccess();

    /**
     * Reads the application's manifest meta-data. Any stored type, such as an integer, is turned
     * into text with String.valueOf, and a failed lookup returns defValue.
     */
    public String getMetaValue(Context context, String key, String defValue) {
        ApplicationInfo appInfo = null;
        String value = defValue;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object metaValue = appInfo.metaData.get(key);
                // a missing key keeps the default instead of becoming "null"
                if (metaValue != null) {
                    value = String.valueOf(metaValue);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getMetaValue(Context context, String key) {
        return getMetaValue(context, key, "");
    }

    /**
     * A missing key yields "-1", which parses to -1; a non-numeric value such as "abc" fails to
     * parse and returns 0, so 0 may mean either a stored zero or an unparsable value.
     */
    public int getMetaInt(Context context, String key) {
        String result = getMetaValue(context, key, "-1");
        int resultValue = 0;
        try {
            resultValue = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Returns whichever activity was stored last, or null if it has been collected.
     */
    public Activity getActivity() {
        return mActivityRef.get();
    }

    /**
     * Failure entry points for subclasses. Each passes the channel's own code and description plus
     * the matching callback code; final keeps that routing fixed.
     */
    public final void channelInitFailed(String chErrorCode, String chErrorDesc) {
        channelInitFailedImp(chErrorCode, chErrorDesc, ErrorCode.CHANNEL_INIT_FAILED_CALLBACK);
    }

    public final void channelLoginFailed( String chErrorCode, String chErrorDesc) {
        channelLoginFailedImp(chErrorCode, chErrorDesc, ErrorCode.CHANNEL_LOGIN_FAILED_CALLBACK);
    }

    public final void channelPayFailed(SDKParams sdkParams, final String orderId, String chErrorCode, String chErrorDesc) {
        channelPayFailedImp(sdkParams, orderId, chErrorCode, chErrorDesc, ErrorCode.CHANNEL_PAY_FAILED_CALLBACK );
    }

    /**
     * The internal form holds the description and code; the channel form also appends the channel
     * description, then the channel code, matching the argument order in formatErrorInfo.
     */
    final static String FORMAT_STR_FOR_INTERNAL = "%s，错误码=%d";
    final static String FORMAT_STR_FOR_CHANNEL = "%s，错误码=%d，渠道错误描述=%s，渠道错识码=%s";

    /**
     * A code with no binding returns "", giving text such as "，错误码=-1".
     */
    private String getErrorDes( int defaultErrorCode ) {
        String errorCodeKey = String.valueOf( defaultErrorCode );
        String errorDesc = "";
        if ( errorCodeMap.containsKey( errorCodeKey ) ) {
            errorDesc = errorCodeMap.get( errorCodeKey );
        }
        return errorDesc;
    }

    private String formatErrorInfo( String chErrorCode, String chErrorDesc, int defaultErrorCode ) {
        String errorInfo = null;
        // The channel format is chosen when either channel field is non-empty, and the other one
        // may be null. Code "E7" with a null description and -20114 gives
        // "支付失败，请重新支付，错误码=-20114，渠道错误描述=null，渠道错识码=E7".
        if ( StringUtil.isEmpty(chErrorCode) && StringUtil.isEmpty(chErrorDesc) ) {
            errorInfo = String.format(FORMAT_STR_FOR_INTERNAL, getErrorDes(defaultErrorCode), defaultErrorCode);
        }else {
            errorInfo = String.format(FORMAT_STR_FOR_CHANNEL, getErrorDes(defaultErrorCode), defaultErrorCode, chErrorDesc, chErrorCode);
        }
        return errorInfo;
    }

    private void channelInitFailedImp( String chErrorCode, String chErrorDesc, int defaultErrorCode ) {
        String errorInfo = formatErrorInfo(chErrorCode, chErrorDesc, defaultErrorCode);
        // The state is reset to NO_INIT before 20002 is published with the formatted text.
        mInitState = InitState.NO_INIT;
        LogHelper.i(TAG, "Channel init failed: " + errorInfo);
        publish(20002, errorInfo);
    }

    private void channelLoginFailedImp( String chErrorCode, String chErrorDesc, int defaultErrorCode ) {
        String errLog = formatErrorInfo(chErrorCode, chErrorDesc, defaultErrorCode);
        LogHelper.i(TAG, "Login failed:" + errLog);
        // Publishes 20004 with the formatted text, then records the REMOTE_LOGIN failure stat.
        publish(20004, errLog);
        LogHelper.statFail(ChannelBizStat.REMOTE_LOGIN);
    }

    private void channelPayFailedImp(SDKParams sdkParams, final String orderId, String chErrorCode, String chErrorDesc, int defaultErrorCode ) {
        String errlog = formatErrorInfo( chErrorCode, chErrorDesc, defaultErrorCode );
        LogHelper.i(TAG, "dallevan call cp dallevan pay failed:" + orderId + "\n错误原因：" + errlog);
        // Writes "订单:" plus the order id and "支付失败:" plus the formatted text into the given params
        // under "payFailedMsg", then publishes 20009; sdkParams must be non-null.
        publish(20009, sdkParams.put("payFailedMsg",
                "订单:" + orderId + "支付失败:" + errlog));
        LogHelper.statFail(ChannelBizStat.REMOTE_PAY);
    }

    /**
     * Negative internal codes; the static block binds each to a description, and each appears in
     * the formatted message after "错误码=".
     */
    private interface ErrorCode {
        int INVOKE_CHANNEL_INIT_EXCEPTION = -20108;
        int CHANNEL_INIT_FAILED_CALLBACK = -20109;
        int INVOKE_CHANNEL_LOGIN_EXCEPTION = -20110;
        int CHANNEL_LOGIN_FAILED_CALLBACK = -20111;
        int INVOKE_CHANNEL_PAY_EXCEPTION = -20113;
        int CHANNEL_PAY_FAILED_CALLBACK = -20114;
        int CHANNEL_SCREEN_TYPE_NULL = -20115;
        int CREATE_ORDER_FAILED = -20116;
    }

    //描述错误
    private interface ErrorDesc {
        /**
         * Each formatted error message begins with one of these texts, chosen through
         * errorCodeMap.
         */
        String INIT_DES_APP_EXCEPTION = "程序异常，请重新启动游戏";
        String LOGIN_FAILED_RE_LOGIN = "登录失败，请重新登录";
        String PAY_FAILED_RE_PAY = "支付失败，请重新支付";
    }
}
