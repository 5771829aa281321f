package cn.dallevan.base.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.init.config.ClientConfigTask;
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
        StandIn.server();
    }

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    private static <T extends RemoteResponse> T request(String code, Class<T> cls, boolean[] succeeded) {
        AtomicReference<T> result = new AtomicReference<>();
        new RequestTask<>(code, cls, new Task.Callback<T>() {
            @Override
            public void onSuccess(T response) {
                succeeded[0] = true;
                result.set(response);
            }

            @Override
            public void onFailed(T response) {
                result.set(response);
            }
        }).run();
        StandIn.waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void configCheckWithTheSessionKeyStoresSiAndPayType() {
        boolean[] ok = new boolean[1];
        SecurityKeyResponse key = request("system.getSecurityKey", SecurityKeyResponse.class, ok);
        assertTrue(ok[0]);
        new KeyUpdater().update(key.getKey());

        ok[0] = false;
        ClientConfigTask config = request("system.config.check", ClientConfigTask.class, ok);
        assertTrue(config.composeMsg(), ok[0]);
        assertFalse(Prefs.RESERVERD.get("cn.dallevan.pref.si", "").isEmpty());
        assertEquals(Integer.valueOf(1), PersistStore.getInteger("ft_pay_type", 0));
    }

    @Test
    public void whenTheServerCannotReadTheBodyTheReplyFailsWith5001004() {
        // A key the server never handed out: it cannot read the body and answers {"c":0}.
        new KeyUpdater().update("aes:0badbeef:00112233445566778899aabbccddeeff");
        boolean[] ok = new boolean[1];
        ClientConfigTask config = request("system.config.check", ClientConfigTask.class, ok);
        assertFalse(ok[0]);
        assertNotNull(config);
        assertTrue(ShadowLog.getLogsForTag("FlySDK(RemoteTracker)").stream()
                .anyMatch(log -> log.msg.contains("(5001004)")));
    }
}
