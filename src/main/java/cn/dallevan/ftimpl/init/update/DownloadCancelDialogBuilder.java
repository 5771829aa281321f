/*
 * Chained setters collect three text resource ids and two click listeners. The setters only store
 * values; build() reads them and inflates a dialog from named resources looked up through RHelper.
 * Each button dismisses the dialog first, then runs its listener if one was set. build() returns a
 * new dialog each call, or null when any step throws.
 */
package cn.dallevan.ftimpl.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;

/**
 * 更新弹框中按返回键时的确认框: 一段提示, "返回"和"确认"两个按钮.
 * 按钮先关闭确认框, 再调用各自的监听.
 */
public class DownloadCancelDialogBuilder {

    private final Activity activity;

    /**
     * Either listener may stay null; its button then only closes the dialog.
     */
    private View.OnClickListener goBackListener;
    private View.OnClickListener confirmListener;

    /**
     * An id left at 0 makes setText(int) throw, since 0 names no resource, so build() returns
     * null.
     */
    private int messageId;
    private int backTextId;
    private int confirmTextId;

    public DownloadCancelDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DownloadCancelDialogBuilder setGoBackListener(View.OnClickListener listener) {
        this.goBackListener = listener;
        return this;
    }

    public DownloadCancelDialogBuilder setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public DownloadCancelDialogBuilder setMessage(int resId) {
        this.messageId = resId;
        return this;
    }

    public DownloadCancelDialogBuilder setBackText(int resId) {
        this.backTextId = resId;
        return this;
    }

    public DownloadCancelDialogBuilder setConfirmText(int resId) {
        this.confirmTextId = resId;
        return this;
    }

    /**
     * 创建确认框, 失败时返回null
     */
    public Dialog build() {
        try {
            final Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            // The back key and outside taps cannot close it; only the two buttons can.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // A layout whose root is not a FrameLayout, or a missing child id, throws here or
            // below and ends in the catch.
            FrameLayout container = (FrameLayout) LayoutInflater.from(activity).inflate(RHelper.getLayout("flysdk_download_cancel_dialog"), null);
            dialog.setContentView(container);

            TextView msgView = (TextView) container.findViewById(RHelper.getId("flysdk_download_cancel_dialog_msg"));
            msgView.setText(messageId);

            Button backBtn = (Button) container.findViewById(RHelper.getId("flysdk_download_cancel_dialog_back_btn"));
            backBtn.setText(backTextId);
            backBtn.setOnClickListener(dismissThen(dialog, goBackListener));

            Button confirmBtn = (Button) container.findViewById(RHelper.getId("flysdk_download_cancel_dialog_confirm_btn"));
            confirmBtn.setText(confirmTextId);
            confirmBtn.setOnClickListener(dismissThen(dialog, confirmListener));

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dismissing before the listener runs means a listener that opens another dialog does not
     * stack on top of this one.
     */
    private View.OnClickListener dismissThen(final Dialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        };
    }
}
