/*
 * Carries messages both ways between a WebView page and native code. handlePrompt takes a JSON
 * command string from the page and returns null at once; later, on the UI thread, it dispatches
 * the command only when the WebView's current URL passes UrlSecurityChecker and the string is
 * non-empty. In the other direction, sendCallbackResult wraps a CallbackResult as
 * {state:{code,msg},data}, and sendCallback turns it into a call to
 * NativeApp.onCallback(id,'json'). callJs then runs that script on the main thread through
 * evaluateScript.
 */
package cn.dallevan.ftimpl.h5;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.dispatch.JsBridgeDispatcher;
import cn.dallevan.ftimpl.protocol.result.CallbackResult;

public class JsBridge {

    public static final String JS_PREFIX = "javascript:";

    /**
     * The function name is filled in twice, so the guard skips the call when the page has not
     * defined NativeApp or its onCallback.
     */
    public static final String CALLBACK_SCRIPT_TEMPLATE = "if(window.NativeApp && NativeApp.%s) NativeApp.%s(";

    public static final String CALLBACK_NAME = "onCallback";

    private static final String JS_OBJECT_NAME = "NativeApp";

    public static String handlePrompt(final WebView webView, final String cmdJson) {
        LogHelper.d(JS_OBJECT_NAME, "prompt:\n" + cmdJson);
        // JavaScript interface methods run off the UI thread, and WebView methods such as getUrl
        // must run on it. The check and dispatch are therefore posted, and the page's prompt
        // returns before the command is handled.
        UIHandler.post(new Runnable() {

            @Override
            public void run() {
                String url = webView.getUrl();
                LogHelper.d(JS_OBJECT_NAME, "webviewurl = " + url);
                if (UrlSecurityChecker.getInstance().checkUrl(url) == UrlSecurityChecker.RESULT_TRUSTED) {
                    if (cmdJson != null && !"".equals(cmdJson)) {
                        JsBridgeDispatcher.dispatch(webView, cmdJson);
                    } else {
                        LogHelper.d(JS_OBJECT_NAME, "判断有额问题啊");
                    }
                } else {
                    // A page that does not match is reported with its URL, and the command is
                    // dropped without any callback.
                    LogHelper.stat(BizStat.H5_WHITE_LIST_ERROR_COLLECTION)
                            .putExtra("url", url).reportStat();// 上报url
                    LogHelper.d(JS_OBJECT_NAME, "prompt:该域名无权限进行js交互");
                }
            }
        });
        return null;
    }

    public static void sendCallback(WebView webView, String param, int callbackID) {
        String script = buildCallbackScript(callbackID, param);
        callJs(webView, script);
    }

    private static void callJs(final WebView webview, final String script) {
        LogHelper.d(JS_OBJECT_NAME, "callJS");
        // Off the main thread, the script is posted to the WebView so evaluation happens on its UI
        // thread. On the main thread it runs at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateScript(webview, script);
        } else {
            webview.post(new Runnable() {
                public void run() {
                    evaluateScript(webview, script);
                }
            });
        }
    }

    public static void evaluateScript(WebView webView, String js) {
        try {
            // evaluateJavascript does not exist before KITKAT, so the script is loaded as a
            // javascript: URL, with the prefix added only if it is missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                synchronized (JsBridge.class) {
                    try {
                        if (!js.startsWith(JsBridge.JS_PREFIX)) {
                            js = JsBridge.JS_PREFIX + js;
                        }
                        LogHelper.d(JS_OBJECT_NAME, "loadUrl:\n" + js);
                        webView.loadUrl(js);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            } else {
                synchronized (JsBridge.class) {
                    LogHelper.d(JS_OBJECT_NAME, "evaluateJavascript:\n" + js);
                    webView.evaluateJavascript(js, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildCallbackScript(int callbackId, String jsonStr) {
        StringBuilder callbackBuff = new StringBuilder();
        callbackBuff.append(String.format(CALLBACK_SCRIPT_TEMPLATE,
                CALLBACK_NAME, CALLBACK_NAME));
        // Backslashes are escaped first, so the backslashes added later for quotes and line breaks
        // are not doubled. The JSON stays one single-quoted JS literal: id 7 with {"a":"it's"}
        // gives NativeApp.onCallback(7,'{"a":"it\'s"}').
        callbackBuff.append(callbackId).append(",").append("'")
                .append(jsonStr.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r"))
                .append("')");
        return callbackBuff.toString();
    }


    /**
     * 将结果组装为 {state:{code,msg}, data} 的json并回调给js
     */
    public static void sendCallbackResult(WebView webView, CallbackResult obj, int callbackId) {
        JsonObject parentObject = new JsonObject();
        //state data
        JsonObject stateJson = new JsonObject();
        stateJson.addProperty("code", obj.stateCode());
        stateJson.addProperty("msg", obj.message());

        parentObject.add("state", stateJson);

        // When the result has no data, the data key is left out entirely.
        JsonObject dataJson = obj.data();
        if (dataJson != null) {
            parentObject.add("data", dataJson);
        }
        String result = parentObject.toString();
        log(result);

        sendCallback(webView, result, callbackId);
    }

    private static void log(String log) {
        LogHelper.d(JS_OBJECT_NAME, log);
    }

}
