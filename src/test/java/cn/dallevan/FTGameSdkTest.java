package cn.dallevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;
import cn.melbenex.sdk.foreground.ForegroundMonitor;

/**
 * FTGameSdk.init, login, call and the phone page end to end: the real SdkLoader, FTAdapter and the
 * mi ChannelSdk, with a Robolectric Activity as the game's. FTGameSdk's state is static, so the cases
 * run in name order: the stand-in server is started only in b_.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class FTGameSdkTest {
    private EventLog events;
    private Activity activity;

    @Before
    public void setUp() {
        events = new EventLog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        events.detach();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Test
    public void a_initWithoutGameIdThrowsThenALaterInitRunsAndFailsWithEvent2WhileTheStandInIsDown() throws Exception {
        // Refused before it starts, so it leaves the next init free to run.
        assertThrows(IllegalArgumentException.class, () -> FTGameSdk.init(null, new SDKParams()));
        // The manifest's meta-data as the package manager keeps it: ExtractManifestTask reads it there.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        Object gameId = metaData.get("cn.dallevan.gameId");
        metaData.remove("cn.dallevan.gameId");
        assertThrows(Exception.class, () -> FTGameSdk.init(activity, new SDKParams()));
        assertFalse(events.has(1) || events.has(2));

        // The pre-init failure must not leave init refused: the next init runs, and fails as the
        // stand-in is not started yet.
        metaData.putString("cn.dallevan.gameId", String.valueOf(gameId));
        FTGameSdk.init(activity, new SDKParams());
        StandIn.waitUntil(() -> events.has(2));
        assertFalse(events.has(1));
        assertFalse(FTGameSdk.isInitSuccess());
        // XData's own start fails too and stops its monitor on the main looper: let it run here,
        // while this case's Application is still the current one.
        StandIn.waitUntil(() -> ForegroundMonitor.getInstance().getState() == -1);
    }

    @Test
    public void b_afterAFailedInitARetryWithTheStandInUpGivesEvent1AndSoDoesASecondInit() throws Exception {
        StandIn.server();
        FTGameSdk.init(activity, new SDKParams());
        StandIn.waitUntil(() -> events.has(1));
        assertTrue(FTGameSdk.isInitSuccess());

        events.clear();
        FTGameSdk.init(activity, new SDKParams());
        StandIn.waitUntil(() -> events.has(1));
        assertFalse(events.has(2));
    }

    @Test
    public void c_loginGivesEvent3WithTokenAndUserId() throws Exception {
        FTGameSdk.login(activity, new SDKParams());
        StandIn.waitUntil(() -> events.has(3));
        SDKParams result = (SDKParams) events.last(3)[0];
        assertFalse(StringUtil.isEmpty(result.get("token", null)));
        assertNotNull(result.get("userId", null));
        assertFalse(events.has(4));
    }

    @Test
    public void d_callGivesEvent10WithTheMethodName() throws Exception {
        FTGameSdk.call("openForum", activity, new SDKParams());
        StandIn.waitUntil(() -> events.has(10));
        assertEquals("openForum", events.last(10)[0]);
    }

    @Test
    public void e_thePhonePageShowsTheConfiguredPageInADialog() throws Exception {
        assertTrue(FTGameSdk.isShowPhone());
        FTGameSdk.showPhonePage(activity, new SDKParams());
        int webViewId = RHelper.getId("flysdk_dialog_webview");
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(webViewId) != null);
        WebView webView = ShadowDialog.getLatestDialog().findViewById(webViewId);
        assertEquals(StandIn.server().setting("config.mobileBindPageUrl"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
