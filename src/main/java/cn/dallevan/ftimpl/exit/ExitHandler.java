/*
 * handle posts the dialog work to the UI thread and returns before the player answers, so the
 * listener is called later on that thread. The confirm button reports the quit status, while the
 * cancel button and a dialog cancel, such as the back key, report the stay status. report builds a
 * new SDKParams from the caller's params with exitStatus added. If building or showing the dialog
 * throws, onFailed gets a new SDKParams without exitStatus.
 */
package cn.dallevan.ftimpl.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.BizHandler;

/**
 * 退出确认：弹框询问玩家是否退出游戏，确认时回调 exitStatus=10201，取消（按钮或返回键）时回调 10202；
 * 弹框无法显示时回调 onFailed。
 */
public class ExitHandler extends BizHandler {

    public ExitHandler(IEventPublisher eventPublisher, Listener listener) {
        super(eventPublisher, listener);
    }

    @Override
    protected void handle(final Activity activity, final SDKParams params) {
        // Dialogs must be created and shown on Android's main thread, and handle may be called
        // from another thread.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(activity)
                            .setMessage(RHelper.getString("flysdk_exit_msg"))
                            .setPositiveButton(RHelper.getString("flysdk_exit_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is ended here; the listener decides what a quit
                                    // status leads to.
                                    report(params, InternalEventKey.FT_EXIT_QUIT);
                                }
                            })
                            .setNegativeButton(RHelper.getString("flysdk_exit_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    report(params, InternalEventKey.FT_EXIT_STAY);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Without this listener, dismissing the dialog with the back key
                                // would never reach the listener.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    report(params, InternalEventKey.FT_EXIT_STAY);
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e("退出确认框显示失败:" + e.getMessage());
                    listener.onFailed(new SDKParams(params));
                }
            }
        });
    }

    private void report(SDKParams params, int exitStatus) {
        // SDKParams.put returns the params object, so the value built from params and exitStatus
        // goes straight to onSuccess.
        listener.onSuccess(new SDKParams(params).put("exitStatus", exitStatus));
    }
}
