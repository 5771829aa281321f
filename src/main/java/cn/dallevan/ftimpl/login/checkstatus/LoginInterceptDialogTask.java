/*
 * Shows a non-cancelable dialog with a login ticket's reject message and waits for its OK button.
 * onExecute builds and shows the dialog and records a show stat, or, if building threw, records a
 * failed stat and fails the task. Pressing OK records a click stat and calls finish, which
 * dismisses the dialog and completes the task with success. setTicket has to run before execution,
 * because createDialog reads the ticket.
 */
package cn.dallevan.ftimpl.login.checkstatus;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.login.LoginTicket;

/**
 * 登录被拦截后弹出框
 */
public class LoginInterceptDialogTask extends ActivityTask
{

    /**
     * Null until setTicket is called; a null ticket makes createDialog throw inside its try block,
     * which ends in a failed task.
     */
    private LoginTicket ticket; // 登录的结果
    private Dialog loginInterceptDialog;

    public LoginInterceptDialogTask(Activity activity, Task.Callback<Void> callback)
    {
        super(activity, callback);
    }

    public void setTicket(LoginTicket ticket)
    {
        this.ticket = ticket;
    }

    @Override
    protected void onExecute(Task.Callback callback)
    {
        loginInterceptDialog = createDialog();
        if (loginInterceptDialog == null)
        {
            LogHelper.statFail(BizStat.LOGIN_INTERCEPT_SHOW);
            taskCallback.onFailed(null);
        } else
        {
            loginInterceptDialog.show();
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_SHOW);
        }
    }

    @Override
    protected void finish()
    {
        loginInterceptDialog.dismiss();
        // Success is reported after the dismiss, so the caller continues with the dialog already
        // gone.
        taskCallback.onSuccess(null);
    }

    private Dialog createDialog()
    {
        Activity context = getActivity();
        // The layout is inflated with the application context, while the Dialog itself is built on
        // the activity.
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        Dialog dialog = null;
        String layoutName = "flysdk_notopen";
        try
        {
            int layout = RHelper.getLayout(layoutName);
            FrameLayout layoutContent = (FrameLayout) inflater.inflate(layout, null);
            dialog = new Dialog(context, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setContentView(layoutContent);
            // Not cancelable, so neither the back key nor an outside touch closes it; the OK
            // button's call to finish does.
            dialog.setCancelable(false);
            TextView tv = (TextView) layoutContent.findViewById(RHelper.getId("flysdk_no_open_msg"));
            tv.setText(ticket.getRejectMsg());
            Button bt = (Button) layoutContent.findViewById(RHelper.getId("flysdk_no_open_dialog_ok_btn"));
            bt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_CONFIRM_CLICK);
                    finish();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
            dialog = null;
        }
        // Null on any failure, so a half-built dialog is never shown.
        return dialog;
    }
}
