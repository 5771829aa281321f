/*
 * Keeps at most one pending page callback between onShowFileChooser and onActivityResult. The
 * chooser is started from the given Activity, so that Activity must forward its onActivityResult
 * here for the page to get an answer.
 */
package cn.dallevan.ftimpl.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;

/**
 * 客服/问卷页面的 WebChromeClient：页面选择文件时打开系统的文件选择，
 * 选择结果经承载页面的 Activity 的 onActivityResult 交回页面。
 */
public class FileChooserChromeClient extends WebChromeClient
{
    private static final String TAG = FileChooserChromeClient.class.getSimpleName();
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5001;
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public FileChooserChromeClient(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // 上一次选择还没有结果时，先以取消结束它
        if (this.filePathCallback != null)
        {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try
        {
            // The callback is stored before launching, so a result that arrives quickly still
            // finds it.
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e)
        {
            LogHelper.d(TAG, "no file chooser: " + e);
            // 返回 false 时由 WebView 自行结束这次选择
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 把选择的文件（取消时为 null）交给页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes belong to the Activity's own flows. A null callback means this pick
        // was already answered.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null)
        {
            return;
        }
        // parseResult gives null for a result code other than RESULT_OK, which the page sees as a
        // cancel.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared so a later result with the same code is ignored instead of answering twice.
        filePathCallback = null;
    }
}
