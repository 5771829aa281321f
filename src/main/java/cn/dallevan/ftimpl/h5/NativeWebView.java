/*
 * A WebView subclass whose four constructors all set the view up the same way. Settings are
 * applied, then a JSInterface is registered under the name NativeApp. Pages call
 * NativeApp.prompt(json), which hands the string and this view to JsBridge.handlePrompt. Replies
 * reach the page when JsBridge calls NativeApp.onCallback. The settings turn on JavaScript and DOM
 * storage and turn off file access, zooming, saved passwords, mixed content and automatic window
 * opening.
 */
package cn.dallevan.ftimpl.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;

/**
 * 应用内部webview
 */
public class NativeWebView extends WebView {
    private static final String TAG = "NativeWebView";
    /**
     * This must equal the name the callback script in JsBridge tests for, or every callback is
     * skipped without error.
     */
    public static final String JS_INTERFACE_NAME = "NativeApp";

    public NativeWebView(Context context) {
        super(context);
        initWebView();
    }

    public NativeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public NativeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public NativeWebView(Context context, AttributeSet attrs,
                         int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    private void initWebView() {
        LogHelper.d(TAG, "init");
        setupWebViewAttributes(this);
        // From API 17 on, only methods annotated with @JavascriptInterface are exposed, so prompt
        // is the only method the page can call on this object.
        this.addJavascriptInterface(new JSInterface(), JS_INTERFACE_NAME);
    }

    /**
     * 配置WebViewAttributes
     */
    private void setupWebViewAttributes(WebView webView) {
        LogHelper.d(TAG, "setupWebViewAttributes");
        WebSettings webSettings = webView.getSettings();
        boolean isJsEnabled = webSettings.getJavaScriptEnabled();
        // Enabling JavaScript is wrapped in try, so a failure there still lets the remaining
        // settings be applied.
        if (!isJsEnabled) {
            try {
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webSettings.setLoadWithOverviewMode(true);// 缩放到屏幕自适应
        webSettings.setUseWideViewPort(false);// 不使用宽视口
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setBuiltInZoomControls(false);// 不使用内置缩放工具
        webSettings.setDisplayZoomControls(true);
        webSettings.setAllowFileAccess(false);// 限制对主机文件系统的文件访问
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);// 禁止JS自动打开新窗口
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置文本编码
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存相关
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 优先渲染
        webSettings.setDomStorageEnabled(true);// 开启dom storage
        webSettings.setLightTouchEnabled(false);// 长按touch时不会触发nodeinfo请求

        // From JELLY_BEAN on, universal access from file URLs is turned off. Below it, the branch
        // repeats the file-access switch made earlier.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);// 限制网格从文件加载
            // 跨域ajax请求
        } else {
            webSettings.setAllowFileAccess(false);// 限制网格从文件加载
        }
        webSettings.setSavePassword(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.KITKAT) {
            // Hardware layers are used from KITKAT on, software layers below it.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // NEVER_ALLOW blocks HTTP subresources on HTTPS pages. This setting exists only from
            // LOLLIPOP on.
            int mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            webSettings.setMixedContentMode(mixedContentMode);
        }
        String userAgent = webSettings.getUserAgentString();
        LogHelper.i(TAG, "User Agent:" + userAgent);
    }

    /**
     * prompt returns what handlePrompt returns, which is null. Results go back to the page
     * asynchronously through onCallback.
     */
    class JSInterface {// for 4.2+
        @JavascriptInterface
        public String prompt(String cmdJson) {
            LogHelper.d(TAG, "prompt = " + cmdJson);
            return JsBridge.handlePrompt(NativeWebView.this, cmdJson);
        }
    }
}
