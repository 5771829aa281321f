/*
 * Drives the H5 bridge as a page script would. page() builds a NativeWebView with the SDK's
 * client. prompt() calls the NativeApp interface with a JSON message and waits for the evaluated
 * NativeApp.onCallback script. jsString() unpicks the callback's JSON from its string literal.
 * setUp stores a token, user, channel and role, and fetches the client config holding the trusted
 * hosts only if none is loaded yet. An untrusted page gets no callback, only a white-list stat.
 */
package cn.dallevan.ftimpl.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.role.RoleData;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.init.config.ClientConfigResponse;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.testing.StandIn;

/** A page's NativeApp.prompt through the white list, the dispatcher and the handlers back to NativeApp.onCallback. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * The stats gathered by StandIn.collectStats, installed again in each setUp.
     */
    private List<Object[]> stats;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        RemoteClient.getInstance().init(new RemoteClient.Config.Builder(app).withConfigClass(RemoteObjName.class).build());
        StandIn.server();
        // The config is fetched only when none is loaded yet, so later cases reuse the one from
        // the first.
        if (SystemConfig.getInstance().getClientConfig() == null) {
            // The trusted hosts (urlWriteList) come from the server's config, as at init.
            boolean[] ok = new boolean[1];
            StandIn.request("system.config.check", ClientConfigResponse.class, ok);
            assertTrue(ok[0]);
        }
        stats = StandIn.collectStats();
        // The handlers read these stored values back, and the assertions below match them.
        PersistStore.put("ft_token", "tk-42");
        PersistStore.put("ft_user_id", "u-42");
        PersistStore.put("ft_channel_id", "2");
        PersistStore.put("ft_role_data", new RoleData(new SDKParams()
                .put("roleId", "r7").put("roleName", "Ann").put("zoneId", "s3").put("zoneName", "North")));
    }

    @AfterClass
    public static void tearDown() {
        // Removes the collector when the class ends, so stats stop going into this list.
        LogHelper.setLogCollector(null);
        StandIn.stop();
    }

    /** A NativeWebView as the SDK's pages make one (its client sets up the handlers), showing url. */
    private static NativeWebView page(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeWebView webView = new NativeWebView(activity);
        // The client is set before loadUrl, so the page is loaded through it.
        webView.setWebViewClient(new NativeWebViewClient(10000, activity, null, null));
        webView.loadUrl(url);
        return webView;
    }

    /** Calls NativeApp.prompt as the page's script does and returns the JSON the page is called back with. */
    private static JSONObject prompt(NativeWebView webView, String name, String args, int id) throws Exception {
        ((NativeWebView.JSInterface) shadowOf(webView).getJavascriptInterface("NativeApp"))
                .prompt("{\"interface\":\"" + name + "\",\"args\":" + args + ",\"callbackId\":" + id + "}");
        // The callback script is this fixed prefix with the call's id, followed by the JSON as a
        // single-quoted string, so waiting on it ties the answer to this call.
        String prefix = "if(window.NativeApp && NativeApp.onCallback) NativeApp.onCallback(" + id + ",'";
        // The callback may be evaluated later, so the last evaluated script is polled until it
        // matches.
        StandIn.waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith(prefix));
        // Parsing starts just after the opening quote.
        return new JSONObject(jsString(shadowOf(webView).getLastEvaluatedJavascript(), prefix.length()));
    }

    /** The value of the single-quoted JS string literal starting at start, which must close the call. */
    private static String jsString(String script, int start) {
        StringBuilder out = new StringBuilder();
        // Walks the characters until the closing quote. Running past the end throws
        // StringIndexOutOfBoundsException, which fails the test.
        for (int i = start; ; i++) {
            char c = script.charAt(i);
            // A raw line break would split the JavaScript line inside the string, so the literal
            // must escape it.
            assertTrue("line break in the literal: " + script, c != '\n' && c != '\r');
            if (c == '\'') {
                // The closing quote must be followed by exactly ")", which ends the call.
                assertEquals(script, "')", script.substring(i));
                return out.toString();
            }
            if (c == '\\') {
                // After a backslash the next character stands for itself, except for the escapes
                // handled below, so an escaped quote or backslash is kept as is.
                c = script.charAt(++i);
                if (c == 'u') {
                    // Takes the four hex digits after u as one character and skips them. For
                    // example, u0041 gives A.
                    c = (char) Integer.parseInt(script.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n' || c == 'r' || c == 't') {
                    // Only n, r and t are mapped to control characters.
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : '\t';
                }
            }
            out.append(c);
        }
    }

    @Test
    public void trustedPageGetsUserInfoAndRoleData() throws Exception {
        NativeWebView webView = page(StandIn.server().setting("clientConfig.customerServiceUrl"));

        // This handler reports its status under error.code and returns the stored token, channel
        // and role.
        JSONObject user = prompt(webView, "msg_user_info_get", "{}", 1);
        assertEquals(200, user.getJSONObject("error").getInt("code"));
        JSONObject data = user.getJSONObject("data");
        assertEquals("tk-42", data.getString("token"));
        assertEquals("2", data.getString("channelId"));
        assertEquals("s3", data.getString("zoneId"));
        assertEquals("North", data.getString("zoneName"));
        assertEquals("r7", data.getString("roleId"));
        assertEquals("Ann", data.getString("roleName"));

        // This handler reports its status under state rather than error, and gives the zone as
        // serverId.
        JSONObject role = prompt(webView, "msg_reward_info_get", "{}", 2);
        assertEquals(200, role.getJSONObject("state").getInt("code"));
        assertEquals("tk-42", role.getJSONObject("data").getString("token"));
        assertEquals("s3", role.getJSONObject("data").getString("serverId"));
        assertEquals("r7", role.getJSONObject("data").getString("roleId"));

        // Signed out (FTAdapter clears the token): the page is told, and gets no role.
        PersistStore.put("ft_token", null);
        JSONObject noToken = prompt(webView, "msg_reward_info_get", "{}", 3);
        assertEquals(201, noToken.getJSONObject("state").getInt("code"));
        // With no token the code is 201 and data is an empty object.
        assertEquals(0, noToken.getJSONObject("data").length());
    }

    @Test
    public void untrustedPageGetsNothingAndTheWhiteListStatIsRecorded() {
        // Hosts that only contain a trusted host are not trusted.
        for (String url : new String[]{"http://127.0.0.1.evil.example/p.html",
                "http://evil.example/p.html?next=http://127.0.0.1/"}) {
            NativeWebView webView = page(url);
            stats.clear();
            ((NativeWebView.JSInterface) shadowOf(webView).getJavascriptInterface("NativeApp"))
                    .prompt("{\"interface\":\"msg_user_info_get\",\"args\":{},\"callbackId\":1}");
            // The white-list stat is the only sign that the message was handled, so the test waits
            // for it.
            StandIn.waitUntil(() -> !stats.isEmpty());
            assertNull(shadowOf(webView).getLastEvaluatedJavascript());
            // The expected string joins the stat's biz id, biz type and extras, and the extras
            // hold the page URL.
            assertEquals("8001/8 {url=" + url + "}", stats.get(0)[0] + "/" + stats.get(0)[1] + " " + stats.get(0)[4]);
        }
    }

    @Test
    public void serviceRequestReachesTheStandInAndItsAnswerComesBack() throws Exception {
        NativeWebView webView = page(StandIn.server().setting("clientConfig.customerServiceUrl"));
        // The service code is read from the server's settings rather than written into the test.
        String code = StandIn.server().setting("pages.serviceCode");

        // The question holds an apostrophe and quotes, so they must survive the JSON, the native
        // call and the single-quoted callback literal.
        JSONObject ok = prompt(webView, "msg_reward_service_request", "{\"service\":\"" + code
                + "\",\"data\":{\"page\":\"customer_service\",\"question\":\"it's \\\"late\\\"\"}}", 5);
        assertEquals(2000000, ok.getJSONObject("state").getInt("code"));
        JSONObject data = ok.getJSONObject("data");
        // The answer holds the page, and under fields the question exactly as sent.
        assertEquals("customer_service", data.getString("page"));
        assertEquals("it's \"late\"", data.getJSONObject("fields").getString("question"));

        // A refusal (a form without its page) reaches the page too, with the server's code.
        JSONObject refused = prompt(webView, "msg_reward_service_request", "{\"service\":\"" + code
                + "\",\"data\":{}}", 6);
        assertEquals(4000001, refused.getJSONObject("state").getInt("code"));
    }
}
