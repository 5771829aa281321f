/*
 * Shows a web page in a modal dialog after login and reports the outcome through two callbacks.
 * onExecute builds the dialog with createDialog, shows it and calls the DialogCallback with
 * success, or with failed, in which case the task callback also fails. The dialog and its web view
 * live in static fields, so all instances share them and isShowing reflects whichever dialog was
 * created last. When canClose is true, the back key or finish dismisses the dialog, and the
 * dismiss listener then reports success to the task callback.
 */
package cn.dallevan.ftimpl.login.checkstatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;

/**
 * 登录后打开H5的弹框
 */
public class H5AfterLoginDialogTask extends ActivityTask
{

    /**
     * Static, so the back-key handler and isShowing reach the most recently built dialog; the
     * back-key path sets it back to null after dismissing.
     */
    private static Dialog dialog;
    private static NativeWebView webView;
    private String h5Url;
    private NativeWebViewClient.CallBackClose closeCallback;
    private Task.Callback<Integer> callback;
    /**
     * Read once in createDialog to decide whether the dismiss and back-key listeners are installed
     * at all.
     */
    private boolean canClose;
    private DialogCallback dialogCallback;
    private final String tag = getClass().getSimpleName();

    public H5AfterLoginDialogTask(boolean canClose, String url, Activity activity, Task.Callback<Integer> callback, NativeWebViewClient.CallBackClose closeCallback, DialogCallback dialogCallback)
    {
        super(activity, callback);
        this.h5Url = url;
        this.canClose = canClose;
        // Also kept here so the dismiss listener can report success with a null result.
        this.callback = callback;
        this.closeCallback = closeCallback;
        this.dialogCallback = dialogCallback;
    }

    public boolean isShowing()
    {
        // False when no dialog has been built yet or after the back key has cleared the static
        // field.
        return dialog != null ? dialog.isShowing():false;
    }


    @Override
    protected void onExecute(Task.Callback callback)
    {
        // createDialog returns null on any exception, and the task then fails. dialogCallback must
        // be non-null, because one of its methods is always called.
        dialog = createDialog(closeCallback);
        if (dialog == null){
            dialogCallback.failed();
            callback.onFailed(null);
        }else {
            dialog.show();
            dialogCallback.success();
        }
    }

    private Dialog createDialog(NativeWebViewClient.CallBackClose closeCallback)
    {

        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        Dialog dialog = null;
        String layoutName = "flysdk_dialog_nwb";
        try {
            int layout = RHelper.getLayout(layoutName);
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
            dialog.setCanceledOnTouchOutside(false);
            if (canClose){
                dialog.setCancelable(true);
                // Every dismissal, whether from the back key or from finish, reports success with
                // a null result.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        callback.onSuccess(null);
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Back fires onKey for both key down and key up; the first call dismisses
                        // and nulls the static dialog, so the isShowing check makes the second
                        // call do nothing.
                        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()){
                            LogHelper.d(tag,"被关闭，通过返回键");
                            dialogCallback.backspace();
                            H5AfterLoginDialogTask.dialog.dismiss();
                            H5AfterLoginDialogTask.dialog = null;
                        }
                        // Returning false leaves the event unconsumed, so the dialog's own key
                        // handling still runs.
                        return false;
                    }
                });
            }else {
                // Without canClose neither listener is set, so only finish closes the dialog and
                // no dismiss listener reports success.
                dialog.setCancelable(false);
            }

            FrameLayout layoutContent = (FrameLayout) inflater.inflate(layout, null);
            dialog.setContentView(layoutContent);
            webView = (NativeWebView) layoutContent.findViewById(RHelper.getId("flysdk_dialog_webview"));

            // The client receives the dialog and closeCallback, with 10000 as its msec argument.
            webView.setWebViewClient(new NativeWebViewClient(10000, activity,dialog,closeCallback));
            // Fully transparent, so the dialog theme shows behind the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadUrl(h5Url);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing resource or a view that is not a NativeWebView,
            // discards the partly built dialog so that onExecute takes the failed path.
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void finish()
    {
        // Dismisses the shared static dialog; when canClose is set, this also fires the dismiss
        // listener's success report.
        dialog.dismiss();
    }

    /**
     * onExecute calls success after showing the dialog and failed when building it fails; the
     * back-key handler calls backspace before dismissing.
     */
    public interface DialogCallback{
        void success();
        void failed();
        void error();
        void backspace();
    }
}
