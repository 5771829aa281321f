/*
 * Walks SystemConfig through its layers: a default layer set from JSON, a remote layer applied
 * from a system.config.check reply, and the cached remote copy that ConfigLoadTask applies again
 * on the next start. ExitConfig's enabled flag is the probe, false in the default layer and true
 * once the remote layer is in. The steps share the SystemConfig singleton, Prefs and the cache
 * file, so they must run in this order.
 */
package cn.dallevan.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.exit.ExitConfig;
import cn.dallevan.ftimpl.init.config.ClientConfigResponse;
import cn.dallevan.ftimpl.init.config.ConfigLoadTask;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {

    @AfterClass
    public static void tearDown() {
        // Runs once after all cases, so StandIn's server stays up across the test and is released
        // at the end.
        StandIn.stop();
    }

    private static boolean exitConfirm() {
        // Reads the merged config on every call, so it reflects whichever layers are applied at
        // that moment.
        return SystemConfig.getInstance().get(ExitConfig.class).isEnabled();
    }

    @Test
    public void theRemoteLayerOverridesTheDefaultAndComesBackFromItsCache() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        // RemoteClient is configured with RemoteObjName before any request is sent through
        // StandIn.
        RemoteClient.getInstance().init(new RemoteClient.Config.Builder(app).withConfigClass(RemoteObjName.class).build());
        StandIn.server();

        // The default layer, as ConfigLoadTask applies the config asset (not shipped here).
        SystemConfig.getInstance().updateDefault(GsonUtil.toJsonObject(
                "{\"customerServiceUrl\":\"default\",\"onlyDefault\":\"d\",\"exitConfig\":{\"enabled\":false}}"));
        // Only the default layer is applied so far, so exitConfig.enabled is still false.
        assertFalse(exitConfirm());

        // system.config.check: ClientConfigResponse applies clientConfig as the remote layer and caches it.
        boolean[] ok = new boolean[1];
        // The one-slot array lets the request report success through a value the test can read
        // afterwards.
        StandIn.request("system.config.check", ClientConfigResponse.class, ok);
        assertTrue(ok[0]);
        JsonObject merged = SystemConfig.getInstance().getClientConfig();
        // The remote value replaces the default for customerServiceUrl, while onlyDefault, which
        // the remote layer lacks, keeps its default value.
        assertEquals(StandIn.server().baseUrl() + "pages/customer_service.html", merged.get("customerServiceUrl").getAsString());
        assertEquals("d", merged.get("onlyDefault").getAsString());
        assertTrue(exitConfirm());

        // The next start: ConfigLoadTask applies the cached copy as the remote layer again.
        SystemConfig.getInstance().updateRemote(null);
        // Clearing the remote layer with null leaves only the default, so the flag drops back to
        // false.
        assertFalse(exitConfirm());
        new ConfigLoadTask().run();
        assertTrue(exitConfirm());
        // Running the load task also records a config check time under this key in Prefs.OF_VER.
        assertFalse(Prefs.OF_VER.get("cn.dallevan.pref.config_check_time", "").isEmpty());

        // A cache changed behind the SDK's back is not applied, and the check time goes so the
        // next system.config.check asks for the whole config.
        SystemConfig.getInstance().updateRemote(null);
        try {
            // Writes the cache file directly through LocalFile, bypassing SystemConfig entirely.
            new LocalFile(AssetConfig.CONFIG_CACHE).write("{\"exitConfig\":{\"enabled\":true}}".getBytes());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        new ConfigLoadTask().run();
        // The tampered copy is rejected and only the default layer remains, so the flag is false
        // even though the file says true.
        assertFalse(exitConfirm());
        assertTrue(Prefs.OF_VER.get("cn.dallevan.pref.config_check_time", "").isEmpty());
    }
}
