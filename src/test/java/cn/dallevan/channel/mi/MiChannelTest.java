package cn.dallevan.channel.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;

/**
 * The Mi channel's own legs after init and login: its logout gives 5 and drops the ticket (a token
 * pay then fails), its exit 8.
 */
@RunWith(RobolectricTestRunner.class)
public class MiChannelTest {
    private final EventLog log = new EventLog();

    @After
    public void tearDown() {
        log.detach();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    @Test
    public void logoutGives5AndDropsTheTicketThenExitGives8() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKParams ticket = StandIn.initSdk(activity, log, true);
        assertEquals(ticket.get("token", ""), PersistStore.get("ft_token"));
        FTGameSdk.logout(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(5));
        assertNull(PersistStore.get("ft_token"));
        assertNull(PersistStore.get("ft_user_id"));
        // A token pay after logout fails at once, without the logged-out token.
        EventPublisher.instance().publish(20016, new SDKParams("activityMain", activity));
        StandIn.waitUntil(() -> log.has(10005) || log.has(10006));
        assertFalse(((SDKParams) log.last(10006)[0]).contains("token"));

        FTGameSdk.exit(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(8));
        assertFalse(log.has(9));
        // the game is reset: a later call needs a new init
        assertFalse(FTGameSdk.isInitSuccess());
    }
}
