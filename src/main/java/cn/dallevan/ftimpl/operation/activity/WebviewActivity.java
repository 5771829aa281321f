/*
 * Activity that hosts a customer service or survey web page, chosen by the type extra, with back,
 * forward, reload and close buttons. onCreate reads the loadUrl and type extras, sets the screen
 * orientation from the URL's parameters and builds the web view inside the bottom-menu layout.
 * Page events from CustomerServiceWebViewClient refresh the button icons, re-apply the orientation
 * on each page start and report a one-time open result. A timeout or error swaps the page for an
 * error image, which the reload button reverses, and releaseWebView tears the view down on close
 * and on destroy.
 */
package cn.dallevan.ftimpl.operation.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dallevan.device.UrlParser;
import cn.dallevan.base.activity.proxy.TargetActivity;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AndroidBug5497Workaround;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.operation.CustomerServiceWebViewClient;
import cn.dallevan.ftimpl.operation.FileChooserChromeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebviewActivity extends TargetActivity
{
    private static final String TAG = WebviewActivity.class.getSimpleName();
    private NativeWebView webView;
    private ImageButton backButton;
    private ImageButton reloadButton;
    private ImageButton forwardButton;
    private ImageButton closeButton;
    private FileChooserChromeClient chromeClient;
    private RelativeLayout contentContainer;
    private ImageView errorView;
    /**
     * Name of the URL parameter that UrlParser reads to find the orientation setting.
     */
    private String paramKey = "biz_str";
    private String loadUrl = null;
    /**
     * 1001 selects the customer service stats and 1002 the survey stats; any other value skips the
     * type-specific stats.
     */
    private int type;
    /**
     * Set by whichever of onPageFinished and onLoadError runs first, so only one open result is
     * recorded per activity; reload does not clear it.
     */
    private boolean pageLoaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run first, because applyOrientation and setupWebView both read loadUrl and type.
        readIntentExtras();
        applyOrientation(loadUrl);
        setupWebView();
    }

    private void readIntentExtras()
    {
        try
        {
            // Missing extras throw here; the catch leaves loadUrl null, and the check below turns
            // that into an empty string.
            Bundle extras = this.getIntent().getExtras();
            loadUrl = extras.getString("loadUrl");
            type = extras.getInt("type");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(loadUrl))
        {
            loadUrl = "";
        }
    }

    /**
     * Called from onCreate with the intent URL and again on each page start with the new page's
     * URL.
     */
    private void applyOrientation(String url)
    {
        // A null result means no parameters were sent, and the sensor-driven orientation is used.
        Map<String, String> params = UrlParser.parseParams(url, paramKey);
        if (params == null)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            LogHelper.d("onPage", "无下发参数");
            return;
        }
        try
        {
            String screenStr = params.get("O");
            LogHelper.d("onPage", "screenStr：" + screenStr);
            // Empty and "all" both allow every sensor orientation, while "landscape" and
            // "portrait" lock to that axis; any other value leaves the current orientation request
            // unchanged.
            if (StringUtil.isEmpty(screenStr))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if ("all".equals(screenStr))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if ("landscape".equals(screenStr))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if ("portrait".equals(screenStr))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Builds the layout, the web view and the clients in one try block; if any step throws, the
     * steps after it are skipped and the page is never loaded.
     */
    private void setupWebView()
    {
        try
        {

            int layout = RHelper.getLayout("flysdk_activity_nwb_bottom");

            setContentView(layout);
            //创建webview实例
            webView = new NativeWebView(getActivity());
            List<View> gonelist = new ArrayList<View>();
            View viewBottomMenu = findViewById(RHelper.getId("flysdk_activity_bottom_menu"));
            gonelist.add(viewBottomMenu);
            AndroidBug5497Workaround.assistActivity(getActivity(),gonelist);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Third-party cookies are only enabled from Lollipop on, where this API exists.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            //设置webview到root layout布局中
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);

            contentContainer = (RelativeLayout) findViewById(RHelper.getId("flysdk_activity_bottom_container"));
            // The container's half-transparent backdrop shows through the WebView, whose
            // background is set to transparent below.
            showTransparentBackground();
            
            contentContainer.addView(webView);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Forces software rendering for this view; the log line records whether hardware
                // acceleration is still reported afterwards.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                LogHelper.i(TAG, "是否硬件加速：" + webView.isHardwareAccelerated());
            }
            errorView = (ImageView) findViewById(RHelper.getId("iv_load_error"));
            //设置页面加载状态回调
            CustomerServiceWebViewClient client = new CustomerServiceWebViewClient(new CustomerServiceWebViewClient.PageLoadCallback()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        // Records the open success only once; later page finishes, including those
                        // after navigation or reload, are ignored.
                        if (!pageLoaded){
                            pageLoaded = true;
                            if (type == 1001){
                                LogHelper.statSucc(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
                            }
                            if (type == 1002){
                                LogHelper.statSucc(BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
                            }
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon)
                    {
                        // Re-applies the orientation for each new URL, posted through UIHandler
                        // rather than run inline in the client callback.
                        UIHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                applyOrientation(url);
                            }
                        });
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                    }
                }, 10000, getActivity(),
                new NativeWebViewClient.CallBackClose()
                {
                    @Override
                    public void timeout()
                    {
                        // Timeouts and load errors share one path, which records a failure and
                        // shows the error image.
                        onLoadError();
                    }

                    @Override
                    public void error()
                    {

                        onLoadError();
                    }

                    @Override
                    public void h5CloseSelf()
                    {
                    }
                },
                new WebviewStatesCallback()
                {
                    @Override
                    public void onPageStatesChanged()
                    {
                        // Runs on every page start, finish and error, which keeps the back and
                        // forward icons in step with the history.
                        updateNavIcons();
                    }
                });

            webView.setWebViewClient(client);

            webView.setBackgroundColor(Color.TRANSPARENT);
            // Kept in a field so that onActivityResult can forward file chooser results to it.
            chromeClient = new FileChooserChromeClient(getActivity());

            webView.setWebChromeClient(chromeClient);
            bindNavButtons(webView);
            LogHelper.d(TAG, "loadUrl:" + loadUrl);
            // The open stat is logged before loading starts; the matching success or failure comes
            // later from the page callbacks.
            if (type == 1001){
                LogHelper.statSucc(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN);
            }else if (type == 1002){
                LogHelper.statSucc(BizStat.USER_SURVEY_WEB_VIEW_OPEN);
            }
            webView.loadUrl(loadUrl);
            
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any setup failure is counted as a failed customer service open, whatever the type.
            LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
        }
    }

    private void bindNavButtons(final WebView webView){
        backButton = (ImageButton) findViewById(RHelper.getId("ibBack"));
        forwardButton = (ImageButton) findViewById(RHelper.getId("ibNext"));
        reloadButton = (ImageButton) findViewById(RHelper.getId("ibRenovate"));
        closeButton = (ImageButton) findViewById(RHelper.getId("ibClose"));

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One listener serves all four buttons and tells them apart by view id.
                if (v.getId() == backButton.getId()){
                    // Back and forward only act and log a stat when the history allows the move.
                    if(webView.canGoBack()){
                        webView.goBack();
                        if (type == 1001){
                            LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_BACK);
                        }else if (type == 1002){
                            LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_BACK);
                        }
                    }
                }else if(v.getId() == forwardButton.getId()){
                    if(webView.canGoForward()){
                        webView.goForward();
                        if (type == 1001){
                            LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_FORWARD);
                        }else if (type == 1002){
                            LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_FORWARD);
                        }
                    }
                }else if (v.getId() == reloadButton.getId()){
                    // Shows the web view again and hides the error image before reloading, since
                    // onLoadError may have hidden the page.
                    onReload();
                    webView.reload();
                    if (type == 1001){
                        LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_RELOAD);
                    }else if (type == 1002){
                        LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_RELOAD);
                    }
                } else if (v.getId() == closeButton.getId()){
                    // Releases the web view before finish; onDestroy calls releaseWebView again
                    // and finds the fields already null.
                    releaseWebView();
                    finish();
                    if (type == 1001){
                        LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_CLOSE);
                    }else if (type == 1002){
                        LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_CLOSE);
                    }
                }
            }
        };
        backButton.setOnClickListener(listener);
        forwardButton.setOnClickListener(listener);
        reloadButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    /**
     * Picks the enabled or disabled drawables from the current history, and does nothing once
     * releaseWebView has nulled webView.
     */
    private void updateNavIcons(){
        if (webView != null){
            if (webView.canGoBack()){
                backButton.setImageResource(RHelper.getDrawable("fly_sdk_btn_wb_bottom_back"));
            }else {
                backButton.setImageResource(RHelper.getDrawable("fly_sdk_icon_wb_bottom_back_dis"));
            }

            if (webView.canGoForward()){
                forwardButton.setImageResource(RHelper.getDrawable("fly_sdk_btn_wb_bottom_next"));
            }else {
                forwardButton.setImageResource(RHelper.getDrawable("fly_sdk_icon_wb_bottom_next_dis"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null)
        {
            // Passes the result on so that a pending file chooser in the page can complete.
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // After the close button this is a second call, which finds chromeClient and webView
        // already null and only clears the container again.
        releaseWebView();
    }

    /**
     * description 销毁WebView资源操作
     */
    public void releaseWebView()
    {
        //销毁webiew
        if (contentContainer != null)
        {
            // Detaches the web view from the container before it is destroyed below.
            contentContainer.removeAllViews();
        }

        if (chromeClient != null)
        {
            chromeClient = null;
        }

        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }


    /**
     * description 超时或者加载错误回调函数
     */
    private void onLoadError()
    {
        LogHelper.d(TAG, "loadError");
        // Records a failure only if no open result was logged yet, so an error after a successful
        // finish is not counted.
        if (!pageLoaded){
            pageLoaded = true;
            if (type == 1001){
                LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
            }else if (type == 1002){
                LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
            }
        }
        // The view changes are posted through UIHandler; the null checks cover a release that
        // happens before the post runs.
        UIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A solid black backdrop behind the error image replaces the half-transparent one.
                showBlackBackground();
                if (webView != null)
                {
                    webView.setVisibility(View.GONE);
                }
                if (errorView != null)
                {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void onReload()
    {
        LogHelper.d(TAG, "reload");
        UIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Restores the half-transparent backdrop that onLoadError replaced with black.
                showTransparentBackground();
                if (webView != null)
                {
                    webView.setVisibility(View.VISIBLE);
                }
                if (errorView != null)
                {
                    errorView.setVisibility(View.GONE);
                }
            }
        });
    }

    // 半透明黑色背景
    private void showTransparentBackground(){
        if (contentContainer != null){
            contentContainer.setBackgroundColor(0x80000000);
        }
    }

    private void showBlackBackground(){
        if (contentContainer != null){
            contentContainer.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * CustomerServiceWebViewClient calls it on each page start, finish and error; this activity
     * uses it to refresh the navigation icons.
     */
    public interface WebviewStatesCallback{
        void onPageStatesChanged();
    }

}
