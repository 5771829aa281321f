/*
 * Checks host lookups with DnsAdapterImpl plugged into RemoteClient. A request to StandIn's server
 * fills DnsCacheManager with the HttpDNS answer. When the look-up server is stopped, the lookup
 * still returns loopback addresses from the system resolver and caches nothing. The HDNS_102 log
 * line shows that HttpDNS was asked and failed.
 */
package cn.dallevan.ftimpl.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.dallevan.base.httpdns.cache.DnsCacheManager;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.ftimpl.init.key.SecurityKeyResponse;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DnsAdapterImplTest {

    @Before
    public void setUp() {
        // As PreInitializer does.
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        // The adapter is installed here, so the lookups in both cases go through it.
        RemoteClient.getInstance().init(new RemoteClient.Config.Builder(app).withConfigClass(RemoteObjName.class)
                .withDnsAdapter(new DnsAdapterImpl()).build());
    }

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    @Test
    public void aServerRequestResolvesItsHostThroughHttpDns() {
        StandIn.server();
        // OkHttp 3 asks the Dns even for the literal host of the setting's URL.
        String host = "127.0.0.1";
        // The cache starts without this host, so an entry afterwards must come from this request.
        assertFalse(DnsCacheManager.getInstance().hasEntry(host));

        boolean[] ok = new boolean[1];
        StandIn.request("system.getSecurityKey", SecurityKeyResponse.class, ok);
        assertTrue(ok[0]);
        // The stand-in's /v1/d answer is what the cache holds.
        assertEquals(Collections.singletonList(host), DnsCacheManager.getInstance().getIps(host));
    }

    @Test
    public void whenTheLookUpServerIsUnreachableTheSystemResolverAnswers() throws Exception {
        // Stopping the server first makes the HttpDNS request fail.
        StandIn.stop();
        // getDns() is called directly with no request, so only the adapter's lookup answers.
        List<InetAddress> addresses = RemoteClient.getInstance().getDns().lookup("localhost");

        assertNotNull(addresses);
        assertFalse(addresses.isEmpty());
        for (InetAddress address : addresses) {
            assertTrue(address.isLoopbackAddress());
        }
        // The system resolver's answer is not put into the HttpDNS cache.
        assertFalse(DnsCacheManager.getInstance().hasEntry("localhost"));
        // HttpDNS was asked and its request failed.
        assertTrue(ShadowLog.getLogsForTag("httpdns").stream().anyMatch(log -> log.msg.contains("HDNS_102")));
    }
}
