/*
 * Runs CustomerServiceTask from a game activity and inspects the intent it starts: ProxyActivity
 * carrying WebviewActivity's class name, the URL and type 1001, with the callback receiving 1001
 * as well. The second test launches ProxyActivity with that same intent and checks that the hosted
 * view is a NativeWebView loaded with the URL, the requested orientation, and that a load error
 * hides the WebView and shows iv_load_error.
 */
package cn.dallevan.ftimpl.operation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.operation.activity.WebviewActivity;
import cn.dallevan.ftimpl.operation.web.CustomerServiceTask;

/** The customer-service page: the task starts ProxyActivity, which hosts WebviewActivity showing the URL. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTaskTest {
    /**
     * Only compared as a string by these tests; with this URL the proxy is expected to request
     * sensor landscape.
     */
    private static final String URL = "http://127.0.0.1:18765/pages/customer_service.html?biz_str=O%3Alandscape";

    /** Runs the task from a game activity and returns the intent it started. */
    private static Intent start(Integer[] result) {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onSuccess is overridden; the one-element array lets the anonymous callback hand its
        // value back to the test.
        new CustomerServiceTask(URL, game, new Task.CallbackAdapter<Integer>() {
            @Override
            public void onSuccess(Integer type) {
                result[0] = type;
            }
        }).run();
        // Idling the main looper runs any posted work before the started intent is read; with no
        // started activity the result is null and the assertions fail.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void taskStartsProxyActivityWithTheUrlAndType() {
        Integer[] result = new Integer[1];
        Intent intent = start(result);
        assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WebviewActivity.class.getName(), intent.getStringExtra("targetClassName"));
        assertEquals(URL, intent.getStringExtra("loadUrl"));
        assertEquals(1001, intent.getIntExtra("type", 0));
        assertEquals(Integer.valueOf(1001), result[0]);
    }

    @Test
    public void webviewActivityUnderTheProxyLoadsTheUrlAndFollowsItsOrientation() {
        Intent intent = start(new Integer[1]);
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        ViewGroup container = proxy.findViewById(RHelper.getId("flysdk_activity_bottom_container"));
        // The last child of the bottom container is taken to be the WebView.
        WebView webView = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(NativeWebView.class, webView.getClass());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, proxy.getRequestedOrientation());

        // A load error replaces the page by the error image.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, proxy.findViewById(RHelper.getId("iv_load_error")).getVisibility());
    }
}
