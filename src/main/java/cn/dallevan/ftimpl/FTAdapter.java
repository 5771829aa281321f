/*
 * Channel adapter that runs init, login, payment and exit through handler objects and reports each
 * outcome by publishing event keys. Most work arrives as events: ChannelEventReceiver republishes
 * a fixed set of incoming ids as SDK event keys and sends others to the private start methods.
 * Init moves mInitState from NO_INIT through INITING to INITED and creates the lifecycle handler
 * and package receiver. Login fills token and loginSession, which logout clears, and exit
 * unregisters the receiver and shuts down the crash SDK.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.IntentFilter;
import android.util.SparseArray;

import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.reflect.ConstantReader;
import cn.dallevan.base.stat.init.InitStat;
import cn.dallevan.base.stat.login.LoginStat;
import cn.dallevan.base.task.ParallelTasks;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.crash.CrashSdkManager;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.ftimpl.common.PackageReceiver;
import cn.dallevan.ftimpl.common.StartupTask;
import cn.dallevan.ftimpl.exit.ExitConfig;
import cn.dallevan.ftimpl.exit.ExitHandler;
import cn.dallevan.ftimpl.init.InitHandler;
import cn.dallevan.ftimpl.login.LoginHandler;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.login.token.TokenRefresher;
import cn.dallevan.ftimpl.pay.PayHandler;
import cn.dallevan.stat.aclog.Bootstrap;

import java.util.Set;

public class FTAdapter extends BaseChannelAdapter {
    private PackageReceiver packageReceiver;
    private BaseReceiver eventReceiver = new ChannelEventReceiver();
    /**
     * Stays null until init succeeds, so lifeCycle() returns null before then.
     */
    private IActivityLifeCycle lifeCycleHandler = null;
    /**
     * Login token; startTokenPay refuses to run while it is null.
     */
    private String token = null;
    /**
     * The one active TokenRefresher; a new login cancels the old one first.
     */
    private TokenRefresher loginSession = null;

    public FTAdapter(IEventPublisher eventPublisher) {
        super(null, eventPublisher);
    }

    @Override
    public void init(final Activity activity, SDKParams sDKParams) {
        // NO_INIT starts init; INITED only republishes success without running init again; any
        // other state, such as INITING during a run, returns without action, so overlapping calls
        // never start a second init.
        switch (this.mInitState) {
            case NO_INIT:
                doInit(activity, sDKParams);
                return;
            case INITED:
                LogHelper.statSucc(BizStat.INIT);
                publish(InternalEventKey.FT_INIT_SUCC, activity, sDKParams);
                return;
            default:
                return;
        }
    }

    @Override
    protected void doInit(final Activity activity, SDKParams sDKParams) {
        InitHandler initHandler = new InitHandler(this.mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams result) {
                // The state becomes INITED before any event goes out, so an init call made by a
                // listener takes the republish path.
                FTAdapter.this.mInitState = InitState.INITED;
                FTAdapter.this.lifeCycleHandler = new FTActivityLifeCycle();
                InitStat.startChannelInit();
                FTAdapter.this.publish(InternalEventKey.FT_INIT_SUCC, activity, result);
                FTAdapter.this.runInitTasks();
            }

            @Override
            public void onFailed(SDKParams result) {
                // reason stays null when the params carry no "reason".
                String reason = result.contains("reason") ? result.get("reason", "未知错误") : null;
                // Resetting to NO_INIT lets a later init call try again.
                FTAdapter.this.mInitState = InitState.NO_INIT;
                FTAdapter.this.publish(InternalEventKey.FT_INIT_FAILED, result);
                FTAdapter.this.publish(SDKEventKey.ON_INIT_FAILED, reason);
                Bootstrap.stop();
            }
        });
        // INITING is set before start so that a callback fired synchronously inside start is not
        // overwritten by this assignment.
        this.mInitState = InitState.INITING;
        initHandler.start(activity, sDKParams);
    }

    private void runInitTasks() {
        // Startup work runs first, then the package receiver is registered.
        new ParallelTasks.Builder().add(new StartupTask(false)).build().run();
        registerPackageReceiver();
    }

    private void registerPackageReceiver() {
        // The receiver instance is reused, but it is registered again on each call.
        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        AppContextHelper.appContext().registerReceiver(this.packageReceiver, intentFilter);
    }

    @Override
    public void login(Activity activity, SDKParams sDKParams) {
    }

    private void startLogin(final Activity activity, SDKParams sDKParams) {
        // Reached only through event 20003; the activity is asserted non-null before the login
        // check starts.
        Check.d(activity != null);
        LoginStat.recordDupLogin();
        LoginHandler loginHandler = new LoginHandler(this.mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams result) {
                // Kept in memory for startTokenPay until logout.
                FTAdapter.this.token = result.get("token", null);
                LoginTicket loginTicket = SDKParams.get(result, LoginHandler.LOGIN_TICKET_KEY, null);
                Check.d(!StringUtil.isEmpty(FTAdapter.this.token));
                SDKParams loginParams = new SDKParams();
                loginParams.put("token", FTAdapter.this.token);
                // userId is added only when the result carries a LoginTicket.
                if (loginTicket != null) {
                    loginParams.put("userId", loginTicket.getUserId());
                }
                FTAdapter.this.publish(SDKEventKey.ON_LOGIN_SUCC, loginParams);
                // The refresher starts after the success event, replacing any earlier session.
                FTAdapter.this.startLoginSession(loginTicket);
            }

            @Override
            public void onFailed(SDKParams result) {
                // The failure event carries the result's desc text, or a fixed default when it has
                // none.
                FTAdapter.this.publish(SDKEventKey.ON_LOGIN_FAILED, SDKParams.get(result, "desc", "登录失败"));
            }
        });
        loginHandler.startLoginCheck(activity, sDKParams);
    }

    private void startLoginSession(LoginTicket loginTicket) {
        if (this.loginSession != null) {
            this.loginSession.cancelRefresh();
        }
        this.loginSession = new TokenRefresher(loginTicket);
        this.loginSession.scheduleRefresh();
    }

    @Override
    public void logout(Activity activity, SDKParams sDKParams) {
        // Logout clears the persisted token and user id as well as the in-memory token, then stops
        // the refresher before announcing success.
        PersistStore.put("ft_token", null);
        PersistStore.put("ft_user_id", null);
        this.token = null;
        if (this.loginSession != null) {
            this.loginSession.cancelRefresh();
            this.loginSession = null;
        }
        publish(SDKEventKey.ON_LOGOUT_SUCC);
    }

    @Override
    public void pay(Activity activity, SDKParams sDKParams) {
    }

    private void startPay(final Activity activity, SDKParams sDKParams) {
        // payType comes from the persisted ft_pay_type value, 0 when none is stored.
        sDKParams.put("payType", PersistStore.get("ft_pay_type", 0));
        PayHandler payHandler = new PayHandler(this.mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams result) {
                FTAdapter.this.publish(InternalEventKey.FT_CREATE_ORDER_SUCC, activity, result);
            }

            @Override
            public void onFailed(SDKParams result) {
                FTAdapter.this.publish(InternalEventKey.FT_CREATE_ORDER_FAILED, result);
            }
        });
        payHandler.createOrder(activity, sDKParams);
    }

    private void startTokenPay(final Activity activity, SDKParams sDKParams) {
        // Token payment needs a token from a prior login; without one the same params are
        // published as a token-pay failure.
        if (this.token != null) {
            sDKParams.put("token", this.token);
            PayHandler payHandler = new PayHandler(this.mEventPublisher, new BizHandler.Listener() {
                @Override
                public void onSuccess(SDKParams result) {
                    FTAdapter.this.publish(InternalEventKey.FT_TOKEN_PAY_SUCC, activity, result);
                }

                @Override
                public void onFailed(SDKParams result) {
                    FTAdapter.this.publish(InternalEventKey.FT_TOKEN_PAY_FAILED, result);
                }
            });
            payHandler.notifyYsdkPay(activity, sDKParams);
            return;
        }
        LogHelper.d("login token is null");
        publish(InternalEventKey.FT_TOKEN_PAY_FAILED, sDKParams);
    }

    @Override
    public void call(String str, Activity activity, SDKParams sDKParams) {
    }

    @Override
    public void setRoleData(Activity activity, SDKParams sDKParams) {
    }

    @Override
    public void checkProtocol() {
    }

    @Override
    public void exit(final Activity activity, SDKParams sDKParams) {
        // Without an enabled ExitConfig, exit skips the handler and shuts down at once.
        ExitConfig exitConfig = SystemConfig.getInstance().get(ExitConfig.class);
        if (exitConfig != null && exitConfig.isEnabled()) {
            ExitHandler exitHandler = new ExitHandler(this.mEventPublisher, new BizHandler.Listener() {
                @Override
                public void onSuccess(SDKParams result) {
                    // A missing exitStatus counts as FT_EXIT_STAY. The status itself is published
                    // first; QUIT then shuts down and finishes, STAY publishes a cancel, and any
                    // other value publishes nothing more.
                    int exitStatus = result.get("exitStatus", InternalEventKey.FT_EXIT_STAY);
                    FTAdapter.this.publish(exitStatus);
                    if (exitStatus == InternalEventKey.FT_EXIT_QUIT) {
                        FTAdapter.this.shutdown();
                        FTAdapter.this.finishExit();
                    } else if (exitStatus == InternalEventKey.FT_EXIT_STAY) {
                        FTAdapter.this.publish(SDKEventKey.ON_EXIT_CANCELED);
                    }
                }

                @Override
                public void onFailed(SDKParams result) {
                    // A failed exit flow still finishes the exit but skips shutdown, so the
                    // package receiver stays registered.
                    FTAdapter.this.finishExit();
                }
            });
            exitHandler.start(activity, sDKParams);
            return;
        }
        shutdown();
        finishExit();
    }

    private void shutdown() {
        // The field is nulled after unregistering, so a second shutdown does not unregister the
        // same receiver again.
        if (this.packageReceiver != null) {
            AppContextHelper.appContext().unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
        CrashSdkManager.getInstance().exit();
    }

    private void finishExit() {
        LogHelper.exit();
        publish(SDKEventKey.ON_EXIT_SUCC);
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        return this.lifeCycleHandler;
    }

    /**
     * Translates raw event ids for the adapter: a few are republished under SDK keys, known
     * constant ids are declined, and the rest go to dispatchChannelEvent.
     */
    private class ChannelEventReceiver extends BaseReceiver {
        private SparseArray<Integer> eventKeyMap;
        private Set<Integer> receiveEvents;
        private Set<Integer> sdkEventKeys;

        public ChannelEventReceiver() {
            // receiveEvents and sdkEventKeys hold the constant values read from InternalEventKey
            // and SDKEventKey.
            ConstantReader constantReader = new ConstantReader(InternalEventKey.class.getName());
            this.receiveEvents = constantReader.readValues();
            ConstantReader sdkKeyReader = new ConstantReader(SDKEventKey.class.getName());
            this.sdkEventKeys = sdkKeyReader.readValues();
            this.eventKeyMap = new SparseArray<>();
            // Each incoming id in this table is republished under the paired SDKEventKey value
            // with the same arguments.
            this.eventKeyMap.append(20001, SDKEventKey.ON_INIT_SUCC);
            this.eventKeyMap.append(20002, SDKEventKey.ON_INIT_FAILED);
            this.eventKeyMap.append(20004, SDKEventKey.ON_LOGIN_FAILED);
            this.eventKeyMap.append(20008, SDKEventKey.ON_PAY_SUCC);
            this.eventKeyMap.append(20009, SDKEventKey.ON_PAY_FAILED);
            this.eventKeyMap.append(20006, SDKEventKey.ON_EXIT_SUCC);
            this.eventKeyMap.append(20007, SDKEventKey.ON_EXIT_CANCELED);
            this.eventKeyMap.append(20010, SDKEventKey.ON_CALL_SUCC);
            this.eventKeyMap.append(20011, SDKEventKey.ON_CALL_FAILED);
        }

        @Override
        protected boolean handle(int event, Object... args) {
            boolean handled;
            // Event 20015 detaches this receiver and counts as handled, checked before anything
            // else.
            if (event == 20015) {
                detach();
                return true;
            } else if (this.receiveEvents == null || this.sdkEventKeys == null) {
                return false;
            } else {
                // The table lookup comes before the constant check, so a mapped id is republished
                // even when it also names a constant.
                Integer num = this.eventKeyMap.get(event);
                if (num != null) {
                    FTAdapter.this.publish(num, args);
                    handled = true;
                } else if (this.receiveEvents.contains(event) || this.sdkEventKeys.contains(event)) {
                    return false;
                } else {
                    handled = dispatchChannelEvent(event, args);
                }
                return handled;
            }
        }

        private boolean dispatchChannelEvent(int event, Object... args) {
            // args[0] must be an SDKParams; the activity it names under activityMain may be null.
            SDKParams sDKParams = (SDKParams) args[0];
            Activity activity = sDKParams.get("activityMain", null);
            switch (event) {
                case 20003:
                    FTAdapter.this.startLogin(activity, sDKParams);
                    return true;
                case 20005:
                    FTAdapter.this.logout(activity, sDKParams);
                    return true;
                case 20012:
                    FTAdapter.this.exit(activity, sDKParams);
                    return true;
                case 20013:
                    FTAdapter.this.pay(activity, sDKParams);
                    return true;
                case 20014:
                    FTAdapter.this.startPay(activity, sDKParams);
                    return true;
                case 20016:
                    FTAdapter.this.startTokenPay(activity, sDKParams);
                    return true;
                // Ids not listed here are reported as unhandled.
                default:
                    return false;
            }
        }
    }
}
