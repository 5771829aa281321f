/*
 * Web view client for the customer service and survey pages that forwards page events to two
 * listeners. For page start, finish and error it first notifies the states callback, then runs the
 * base NativeWebViewClient handling, then calls the page load callback. As a result the navigation
 * state is refreshed before the page listener sees the event. It passes no dialog to the base
 * class and overrides its load-failure hook.
 */
package cn.dallevan.ftimpl.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.operation.activity.WebviewActivity;

/**
 * 客服/问卷调查 加载情况回调
 */

public class CustomerServiceWebViewClient extends NativeWebViewClient
{
    private static final String TAG = CustomerServiceWebViewClient.class.getSimpleName();
    private PageLoadCallback pageLoadCallback;
    private WebviewActivity.WebviewStatesCallback statesCallback;
    private int errorCount;
    
    public CustomerServiceWebViewClient(PageLoadCallback callback, long msec, Activity activity, CallBackClose closeCallback, WebviewActivity.WebviewStatesCallback statesCallback)
    {
        // No dialog is given to the base class; msec and closeCallback are passed on unchanged.
        super(msec, activity, null, closeCallback);
        this.pageLoadCallback = callback;
        this.statesCallback = statesCallback;
    }

    /**
     * Receives the page's start, finish and error events.
     */
    public interface PageLoadCallback
    {
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Both callbacks are called without null checks, so the constructor must receive non-null
        // ones.
        statesCallback.onPageStatesChanged();
        super.onPageFinished(view, url);
        pageLoadCallback.onPageFinished(view,url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        statesCallback.onPageStatesChanged();
        super.onPageStarted(view, url, favicon);
        pageLoadCallback.onPageStarted(view,url,favicon);
    }
    
    /**
     * Replaces the base class's load-failure hook; what runs here is only the posted runnable
     * below.
     */
    @Override
    protected void onLoadFailed()
    {
        UIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        statesCallback.onPageStatesChanged();
        super.onReceivedError(view, errorCode, description, failingUrl);
        pageLoadCallback.onReceivedError(view,errorCode,description,failingUrl);
    }
}
