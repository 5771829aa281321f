/*
 * Runs the server login check: startLoginCheck shows a loading dialog, sends an "account.login"
 * request with the caller's params and routes the result. On success it stores the token and user
 * id, updates XDataManager, optionally shows a post-login H5 page, then calls listener.onSuccess
 * with the token and the LoginTicket added. On failure, state code 4001100 with a known rejectType
 * opens a native or H5 intercept instead; other failed responses call listener.onFailed with desc
 * and reason. The four callback fields only record BizStat events for the H5 dialogs.
 */
package cn.dallevan.ftimpl.login;

import android.app.Activity;
import android.text.TextUtils;

import cn.melbenex.sdk.export.InitParam;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.init.loading.ProgressDialogTask;
import cn.dallevan.ftimpl.login.checkstatus.H5AfterLoginDialogTask;
import cn.dallevan.ftimpl.login.checkstatus.LoginInterceptDialogTask;
import cn.dallevan.ftimpl.login.model.CheckLoginResult;
import cn.dallevan.xdata.XDataManager;

public class LoginHandler extends BizHandler {
    private final String TAG = getClass().getSimpleName();
    /**
     * Key under which the LoginTicket object itself is added to the params handed to
     * listener.onSuccess, next to "token".
     */
    public static final String LOGIN_TICKET_KEY = "LoginHandler_LoginTicket";

    /**
     * Close-reason stats for the web view of the H5 intercept page; each cause records a success
     * event under its own BizStat code.
     */
    NativeWebViewClient.CallBackClose interceptWebViewCloseCallback = new NativeWebViewClient.CallBackClose() {
        @Override
        public void timeout() {
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_TIMEOUT);
        }

        @Override
        public void error() {
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_ERROR);
        }

        @Override
        public void h5CloseSelf() {
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_H5_SELF);
        }
    };
    /**
     * Same close-reason stats, for the post-login success page.
     */
    NativeWebViewClient.CallBackClose successWebViewCloseCallback = new NativeWebViewClient.CallBackClose() {
        @Override
        public void timeout() {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_TIMEOUT);
        }

        @Override
        public void error() {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_ERROR);
        }

        @Override
        public void h5CloseSelf() {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_H5_CALL);
        }
    };

    /**
     * Show-outcome stats for the intercept page; a back press records nothing here, unlike
     * successDialogCallback.
     */
    H5AfterLoginDialogTask.DialogCallback interceptDialogCallback = new H5AfterLoginDialogTask.DialogCallback() {
        @Override
        public void success() {
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_H5_NORMAL);
        }

        @Override
        public void failed() {
            LogHelper.statFail(BizStat.LOGIN_INTERCEPT_H5_NORMAL);
        }

        @Override
        public void error() {
            LogHelper.stat(BizStat.LOGIN_INTERCEPT_H5_NORMAL).markException().reportStat();
        }

        @Override
        public void backspace() {

        }
    };

    /**
     * Show-outcome stats for the success page, including a close by back press.
     */
    H5AfterLoginDialogTask.DialogCallback successDialogCallback = new H5AfterLoginDialogTask.DialogCallback() {
        @Override
        public void success() {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_SHOW_SUCCESS);
        }

        @Override
        public void failed() {
            LogHelper.statFail(BizStat.LOGIN_SUCCESS_H5_SHOW_SUCCESS);
        }

        @Override
        public void error() {
            LogHelper.stat(BizStat.LOGIN_SUCCESS_H5_SHOW_SUCCESS).markException().reportStat();
        }

        @Override
        public void backspace() {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_BACKSPACE);
        }
    };

    public LoginHandler(final IEventPublisher eventPublisher, final BizHandler.Listener listener) {
        super(eventPublisher, listener);
    }

    @Override
    public void handle(final Activity activity, final SDKParams params) {
        throw new RuntimeException("未实现");
    }

    /**
     * 登录校验：流程正常时，将服务端返回的token进行回调。
     */
    public void startLoginCheck(final Activity activity, final SDKParams params) {
        // postParams is what the listener receives, with token and ticket added. The request itself
        // is sent with the original params at setParams.
        final SDKParams postParams = new SDKParams(params);  // ensure all incoming params will be sent.
        // The one-argument constructor always shows the dialog; both result handlers below dismiss
        // it with finish() before or while notifying the listener.
        final ProgressDialogTask loadingTask = new ProgressDialogTask(activity);
        loadingTask.setTitle("");
        loadingTask.setMessageRes(RHelper.getString("flysdk_check_login_msg"));
        loadingTask.run();

        // CheckLoginResult supplies the ticket on both paths and, on failure, the stateCode and
        // composeMsg used below.
        RequestTask<CheckLoginResult> checkLoginTask = new RequestTask<CheckLoginResult>("account.login", CheckLoginResult.class, new Task.CallbackAdapter<CheckLoginResult>() {
            private void handleLoginSuccess(CheckLoginResult obj) {
                LogHelper.d(TAG, "服务端校验成功");
                // A success response without a ticket is reported straight to the listener as a
                // failure, so postParams gets desc but no reason.
                LoginTicket loginTicket = obj.getLoginTicket();
                if (loginTicket == null) {
                    LogHelper.i(TAG,"登录解析失败");
                    loadingTask.finish();
                    postParams.put("desc", "登录解析失败");
                    listener.onFailed(postParams);
                    return;
                }

                // Token and user id are persisted before the dialog is dismissed and before any
                // listener call.
                PersistStore.put("ft_token",loginTicket.getToken());
                PersistStore.put("ft_user_id",loginTicket.getUserId());
                postParams.put("token",loginTicket.getToken());
                postParams.put(LOGIN_TICKET_KEY,loginTicket);

                loadingTask.finish();

                InitParam initParam = new InitParam();
                // accountId is passed even when empty, but the pref is only overwritten with a
                // non-empty id, so an empty value keeps the previously stored account.
                initParam.accountId = loginTicket.getCpUserId();
                if (!TextUtils.isEmpty(loginTicket.getCpUserId())) {
                    Prefs.OF_VER.put("cn.dallevan.pref.account_id", loginTicket.getCpUserId());
                }
                initParam.creator = loginTicket.getCpCreator();
                XDataManager.getInstance().onUpdate(initParam);

                /**
                 * 先判断是否要显示h5
                 * 1.先判断h5是否为空
                 * 2.判断是否显示h5和可关闭等状态
                 * */
                if (loginTicket.getSuccessPageInfo() != null && !StringUtil.isEmpty(loginTicket.getSuccessPageInfo().getPageUrl()) ) {

                    // Records whether the success page can be closed: a failure event when
                    // pageClose is PAGE_CLOSE_DISABLED, a success event otherwise.
                    if(LoginTicket.PAGE_CLOSE_DISABLED == loginTicket.getSuccessPageInfo().getPageClose()){
                        LogHelper.statFail(BizStat.LOGIN_SUCCESS_H5_IS_CLOSE);
                    }else{
                        LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_IS_CLOSE);
                    }
                    // With a success page, the token reaches the listener when the dialog's callback
                    // reports onSuccess, or onFailed when the page could not be shown.
                    showH5AfterLoginDialog(loginTicket.getSuccessPageInfo().getPageClose(),
                            loginTicket.getSuccessPageInfo().getPageUrl(),
                            activity,
                            new Task.Callback<Integer>() {
                                @Override
                                public void onSuccess(Integer obj) {
                                    // callback token to cp.
                                    listener.onSuccess(postParams);
                                    //验证token打点
                                    LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CALL_TOKEN_CP);
                                }

                                @Override
                                public void onFailed(Integer obj) {
                                    // Unlike onSuccess, no LOGIN_SUCCESS_H5_CALL_TOKEN_CP stat is
                                    // recorded on this path.
                                    listener.onSuccess(postParams);
                                }
                            },
                            successWebViewCloseCallback,
                            successDialogCallback);
                }else {
                    // callback token to cp.
                    listener.onSuccess(postParams);
                }
            }

            private void handleLoginFailure(CheckLoginResult obj) {
                LogHelper.d(TAG, "服务端校验失败");

                // Every failure routed through this adapter closes the loading dialog, adds the
                // server message as "reason", and calls listener.onFailed.
                Task.CallbackAdapter<SDKParams> callback = new Task.CallbackAdapter<SDKParams>() {
                    private void reportFailure(final SDKParams params) {
                        loadingTask.finish();
                        // obj here is handleLoginFailure's CheckLoginResult, not the SDKParams
                        // parameter of onFailed, so reason carries the server's composed message.
                        params.put("reason", obj.composeMsg());
                        listener.onFailed(params);
                    }

                    @Override
                    public void onFailed(SDKParams obj) {
                        reportFailure(obj);
                    }
                };
                // State code 4001100 selects the intercept path; any other code, and an
                // unrecognised rejectType, reach the generic desc at the end.
                if(obj.stateCode() == 4001100){
                    //登录拦截
                    LogHelper.d(TAG, "登录拦截");
                    // The loading dialog is dismissed here before any intercept UI appears;
                    // reportFailure calls finish() again on the failure paths.
                    loadingTask.finish();
                    //根据不同类型展示不同界面
                    LoginTicket loginTicket = obj.getLoginTicket();
                    if (loginTicket == null) {
                        LogHelper.i(TAG, "登录解析失败2");
                        postParams.put("desc", "登录解析失败2");
                        // A 4001100 response without a ticket still goes through callback, so it
                        // gets both desc and reason.
                        callback.onFailed(postParams);
                        return;
                    }

                    if(LoginTicket.TYPE_NATIVE == loginTicket.getRejectType()){
                        LogHelper.d(TAG, "原生拦截");
                        LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_TYPE);
                        // Whatever the native intercept dialog reports, the result ends in
                        // listener.onFailed through callback.
                        startInterceptTask(activity,obj.getLoginTicket(),postParams,callback);
                        return;
                    }else if(LoginTicket.TYPE_H5 == loginTicket.getRejectType()){
                        LogHelper.d(TAG, "h5界面拦截");
                        LogHelper.statFail(BizStat.LOGIN_INTERCEPT_TYPE);
                        // The H5 intercept page is always non-closable. The listener is called on
                        // this path only when the page could not be shown.
                        showH5AfterLoginDialog(LoginTicket.PAGE_CLOSE_DISABLED,loginTicket.getRejectPage(), activity,
                                new Task.Callback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer obj) {

                                    }

                                    @Override
                                    public void onFailed(Integer obj) {
                                        callback.onFailed(postParams);
                                    }
                                },interceptWebViewCloseCallback,interceptDialogCallback);
                        return;
                    }else{
                        LogHelper.d(TAG, "返回未知错误码：" + loginTicket.getRejectType());
                    }

                }
                postParams.put("desc", "登录校验失败");
                callback.onFailed(postParams);
            }

            @Override
            public void onFailed(CheckLoginResult obj) {
                handleLoginFailure(obj);
            }

            @Override
            public void onSuccess(CheckLoginResult obj) {
                handleLoginSuccess(obj);
            }
        });
        checkLoginTask.setParams(params);
        checkLoginTask.run();
    }

    /**
     * Shows the native intercept dialog for ticket and treats both of its outcomes alike: desc is
     * added, then callback adds reason, dismisses the loading dialog and calls listener.onFailed.
     */
    private void startInterceptTask(final Activity activity, final LoginTicket ticket, final SDKParams params, final Task.CallbackAdapter<SDKParams> callback) {
        LoginInterceptDialogTask task = new LoginInterceptDialogTask(activity, new Task.Callback<Void>() {
            private void notifyNotOpen() {
                params.put("desc", "游戏未开服.");
                callback.onFailed(params);
            }

            @Override
            public void onSuccess(Void obj) {
                notifyNotOpen();
            }

            @Override
            public void onFailed(Void obj) {
                notifyNotOpen();
            }
        });
        task.setTicket(ticket);
        task.run();
    }

    /**
     * Shows an H5 dialog for h5Url, closable unless canCloseInt is PAGE_CLOSE_DISABLED, and runs
     * it only when it is not already showing. Any exception reports dialogCallback.error() and
     * then callback.onFailed(null), so the success caller still delivers the token while the
     * intercept caller reports failure.
     */
    private void showH5AfterLoginDialog(final int canCloseInt,
                                        final String h5Url,
                                        final Activity activity,
                                        final Task.Callback<Integer> callback,
                                        NativeWebViewClient.CallBackClose closeCallback,
                                        H5AfterLoginDialogTask.DialogCallback dialogCallback) {

        try {
            // Only canCloseInt equal to PAGE_CLOSE_DISABLED (2) makes the page non-closable. For
            // example, 1, 0 or any other value allows closing.
            boolean canClose = true;
            if(LoginTicket.PAGE_CLOSE_DISABLED != canCloseInt){
                canClose = true;
            }else {
                canClose = false;
            }
            H5AfterLoginDialogTask dialogTask = new H5AfterLoginDialogTask(canClose,h5Url,activity,callback, closeCallback,dialogCallback);
            if (!dialogTask.isShowing()) {
                dialogTask.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //弹出框失败回调失败
            dialogCallback.error();
            callback.onFailed(null);
        }
    }
}
