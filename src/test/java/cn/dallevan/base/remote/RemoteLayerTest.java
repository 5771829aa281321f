/*
 * Sends requests through RemoteClient to StandIn's server, and also feeds ClientConfigResponse a
 * raw body, checking three things: success, the values a config reply stores, and the 5001004
 * failure logged under the RemoteTracker tag. The cases share RemoteClient, the server and the
 * session key installed through KeyUpdater.
 */
package cn.dallevan.base.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.init.config.ClientConfigResponse;
import cn.dallevan.ftimpl.init.key.KeyUpdater;
import cn.dallevan.ftimpl.init.key.SecurityKeyResponse;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.testing.StandIn;

// The session key is process-wide: the case that installs a key the server never gave runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RemoteLayerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        RemoteClient.getInstance().init(new RemoteClient.Config.Builder(app).withConfigClass(RemoteObjName.class).build());
        // Every case needs StandIn's server reachable before it sends any request.
        StandIn.server();
    }

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    @Test
    public void configCheckWithTheSessionKeyStoresSiAndPayType() {
        boolean[] ok = new boolean[1];
        SecurityKeyResponse key = StandIn.request("system.getSecurityKey", SecurityKeyResponse.class, ok);
        assertTrue(ok[0]);
        // The key from the reply becomes the session key, which the following config check uses.
        new KeyUpdater().update(key.getKey());

        ok[0] = false;
        ClientConfigResponse config = StandIn.request("system.config.check", ClientConfigResponse.class, ok);
        assertTrue(config.composeMsg(), ok[0]);
        // A successful check stores si in Prefs.RESERVED and ft_pay_type in PersistStore, and this
        // server's reply yields pay type 1.
        assertFalse(Prefs.RESERVED.get("cn.dallevan.pref.si", "").isEmpty());
        assertEquals(Integer.valueOf(1), PersistStore.get("ft_pay_type", 0));
    }

    @Test
    public void replyThatIsNotJsonFailsWith5001004() {
        // e.g. a proxy's error page
        ClientConfigResponse config = new ClientConfigResponse();
        // parseBody is given the bytes and an EncryptSpec directly, so no network call is made.
        config.parseBody("<html>busy</html>".getBytes(), new EncryptSpec(EncryptMode.RA, "none", "", null), "system.config.check");
        assertFalse(config.success());
        // The failure code shows only in the log, so the logs Robolectric captured for this tag
        // are searched.
        assertTrue(ShadowLog.getLogsForTag("FlySDK(RemoteTracker)").stream()
                .anyMatch(log -> log.msg.contains("(5001004)")));
    }

    @Test
    public void whenTheServerCannotReadTheBodyTheReplyFailsWith5001004() {
        // A key the server never handed out: it cannot read the body and answers {"c":0}.
        new KeyUpdater().update("aes:0badbeef:00112233445566778899aabbccddeeff");
        boolean[] ok = new boolean[1];
        ClientConfigResponse config = StandIn.request("system.config.check", ClientConfigResponse.class, ok);
        // The request reports failure but still returns a response object.
        assertFalse(ok[0]);
        assertNotNull(config);
        assertTrue(ShadowLog.getLogsForTag("FlySDK(RemoteTracker)").stream()
                .anyMatch(log -> log.msg.contains("(5001004)")));
    }
}
