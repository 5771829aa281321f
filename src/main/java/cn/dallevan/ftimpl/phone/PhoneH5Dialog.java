/*
 * Shows a web page in a dialog as an ActivityTask: onExecute builds the dialog from layout and
 * style resources, attaches a NativeWebViewClient whose callbacks only record stats for timeout,
 * load error and the page closing itself, loads the URL and shows the dialog, and onClose
 * dismisses it. The dialog and web view are held in static fields, so each new instance replaces
 * the references kept by earlier ones, and isDialogShowing and onClose act on whichever dialog was
 * stored last.
 */
package cn.dallevan.ftimpl.phone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;

/**
 * 功能描述:展示手机H5页面的dialog
 */


public class PhoneH5Dialog extends ActivityTask {

    private final String tag = getClass().getSimpleName();
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static Dialog sDialog;
    private static NativeWebView sWebView;
    private String phoneH5Url;

    public PhoneH5Dialog(String phoneH5Url, Activity activity, Task.Callback<Integer> resultCallback) {
        super(activity, resultCallback);
        this.phoneH5Url = phoneH5Url;
    }

    public boolean isDialogShowing(){
        if (sDialog != null){
            return sDialog.isShowing();
        }else {
            return false;
        }

    }

    @Override
    protected void onExecute(Task.Callback resultCallback) {
        // If creation fails, a failure stat is recorded and the method returns without showing
        // anything or calling resultCallback.
        sDialog = createDialog();
        if (sDialog == null) {
            //创建dialog失败
            LogHelper.statFail(BizStat.PHONE_DIALOG_SHOW);
            return;
        }
        sDialog.show();
        LogHelper.statSucc(BizStat.PHONE_DIALOG_SHOW);

    }


    private Dialog createDialog() {
        Dialog dialog;
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int dialogPhoneH5Id = RHelper.getLayout("flysdk_dialog_nwb");
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout layout = (FrameLayout) inflater.inflate(dialogPhoneH5Id, null);
            dialog.setContentView(layout);
            sWebView = (NativeWebView) layout.findViewById(RHelper.getId("flysdk_dialog_webview"));
            // 10 * 1000L gives the client a load timeout of 10000 milliseconds.
            sWebView.setWebViewClient(new NativeWebViewClient(10 * 1000L, activity, dialog, new NativeWebViewClient.CallBackClose() {

                @Override
                public void timeout() {
                    //数据上报超时-其他流程不处理
                    LogHelper.statSucc(BizStat.PHONE_WEB_VIEW_LOAD_TIMEOUT);
                }

                @Override
                public void error() {
                    //数据上报页面失败-其他流程不处理
                    LogHelper.statSucc(BizStat.PHONE_WEB_VIEW_LOAD_ERROR);
                }

                @Override
                public void h5CloseSelf() {
                    //页面关闭
                    LogHelper.statSucc(BizStat.PHONE_DIALOG_ClOSE_SELF);
                }
            }));
            // Fully transparent, so the dialog theme shows behind the page.
            sWebView.setBackgroundColor(Color.TRANSPARENT);
            //加载H5页面
            sWebView.loadUrl(phoneH5Url);
        } catch (Exception e) {
            // Any exception from resource lookup, inflation, the casts or the web view setup makes
            // the result null, which onExecute treats as a failed creation.
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onClose() {

         sDialog.dismiss();
    }
}
