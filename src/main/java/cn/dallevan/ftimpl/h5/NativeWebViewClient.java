/*
 * Watches page loading for a WebView and reports how it ends to a CallBackClose listener,
 * dismissing an optional Dialog. The first onPageStarted schedules a Timer. If onPageFinished does
 * not cancel it within timeoutMillis, the task calls onLoadFailed, dismisses the dialog, shows a
 * toast and calls timeout(). A load error calls error() and onLoadFailed, then dismisses and
 * toasts. A finished about:blank page also toasts and dismisses. An H5_CLOSE event calls
 * h5CloseSelf() while the dialog is showing, then detaches the receiver.
 */
package cn.dallevan.ftimpl.h5;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.protocol.H5Protocols;

import java.util.Timer;
import java.util.TimerTask;

public class NativeWebViewClient extends WebViewClient {

    protected Activity activity;
    private long timeoutMillis;
    private String tag = this.getClass().getSimpleName();
    private Timer timeoutTimer;
    private CallBackClose callBack;
    private Dialog dialog;

    public NativeWebViewClient(long timeoutMillis, Activity activity,
                               Dialog dialog, CallBackClose call) {
        this.timeoutMillis = timeoutMillis;
        this.activity = activity;
        this.dialog = dialog;
        this.callBack = call;
        // Constructing a client ensures the shared H5 handlers exist. Later constructions find
        // them already created.
        H5Modules.initModules();
    }

    // 页面加载完成
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(tag, "[onPageFinished]" + url);
        // The field keeps the cancelled Timer rather than being reset. The null check in
        // onPageStarted then schedules no second timeout on this client.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        // A finished about:blank page is treated as a failed load: it gets a toast and a dismissal
        // but no listener call.
        if ("about:blank".equals(url)) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(activity, "页面加载异常！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dismissDialog();
        }
    }

    // 页面开始加载
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.d(tag, "[onPageStarted]" + url);
        // Only the first call creates the Timer, so redirects and later page starts do not restart
        // the countdown. With timeoutMillis 10000, the task fires 10 s after the first start
        // unless onPageFinished cancels it first.
        if (this.timeoutTimer == null) {
            this.timeoutTimer = new Timer();
            TimerTask timeoutTask = new TimerTask() {

                @Override
                public void run() {
                    LogHelper.d(tag, "Load is timeout!!");
                    // This runs on the Timer's own thread. Cancelling lets that thread end, UI
                    // work is posted through UIHandler, and timeout() is called on this thread,
                    // not the UI thread.
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                    onLoadFailed();
                    dismissDialog();
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(activity, "网络不好，请稍后重试", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    callBack.timeout();
                }
            };
            timeoutTimer.schedule(timeoutTask, this.timeoutMillis);
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
                                final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // error() is called at once on the WebView callback thread, before onLoadFailed and the
        // posted dismissal and toast.
        this.callBack.error();
        onLoadFailed();
        LogHelper.d(tag, "url 加载异常:" + failingUrl);
        LogHelper.d(tag, "errorCode:" + errorCode + "\ndescription:"
                + description);
        dismissDialog();
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, "网络不好，请稍后重试", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 页面加载失败或超时时调用，子类可覆盖
     */
    protected void onLoadFailed() {
    }

    protected void dismissDialog() {
        // Posting to UIHandler lets this be called from the Timer thread as well as from WebView
        // callbacks. A null dialog is ignored, and exceptions from dismiss are printed.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This handler is registered for the H5_CLOSE event and receives the WebView and a
     * JsCallRequest. Neither argument is used.
     */
    private BaseReceiver receiver = new BaseReceiver() {

        @Subscribe(event = InternalEventKey.H5_CLOSE)
        private void closeWebView(WebView webView, H5Protocols.JsCallRequest protocol) {
            LogHelper.d(tag, "关闭webview");
            //如果webview对话框在显示中
            if (dialog != null && dialog.isShowing()) {
                // The listener is notified and the dialog dismissed only while the dialog exists
                // and is showing. detach below runs in every case.
                callBack.h5CloseSelf();
                dismissDialog();
            }
            this.detach();
        }
    };

    /**
     * The three outcomes reported to the owner are a load timeout, a load error and a close
     * request from the page.
     */
    public interface CallBackClose {
        public void timeout();

        public void error();

        public void h5CloseSelf();
    }
}
