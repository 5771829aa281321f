package cn.dallevan.channel.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;

/**
 * The Mi channel's own legs: its login reaches the SDK as 20003 (the Mi uid and session), which
 * the server's ticket turns into event 3; its logout gives 5 and its exit 8. Init runs once per JVM
 * (a test's new Application cannot init the SDK's singletons again), so the case that exits runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MiChannelTest {
    private EventLog log;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        log = new EventLog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!FTGameSdk.isInitSuccess()) {
            FTGameSdk.init(activity, new SDKParams());
            StandIn.waitUntil(() -> log.has(1));
        }
    }

    @After
    public void tearDown() {
        log.detach();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    private SDKParams login() throws Exception {
        FTGameSdk.login(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(3) || log.has(4));
        assertFalse("login failed", log.has(4));
        return (SDKParams) log.last(3)[0];
    }

    @Test
    public void loginGoesThrough20003To3WithTheServersTicket() throws Exception {
        SDKParams ticket = login();
        String uid = activity.getSharedPreferences("mi_stand_in_account", Context.MODE_PRIVATE).getString("uid", null);
        JSONObject ex = new JSONObject(((SDKParams) log.last(20003)[0]).get("objCheckLoginEx", ""));
        assertEquals(uid, ex.getString("uid"));
        assertFalse(ex.getString("session").isEmpty());

        assertFalse(ticket.get("token", "").isEmpty());
        assertEquals(PersistStore.get("ft_token"), ticket.get("token", ""));
        assertEquals(PersistStore.get("ft_user_id"), ticket.get("userId", ""));
    }

    @Test
    public void logoutGives5AndDropsTheTicketThenExitGives8() throws Exception {
        login();
        FTGameSdk.logout(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(5));
        assertNull(PersistStore.get("ft_token"));
        assertNull(PersistStore.get("ft_user_id"));

        FTGameSdk.exit(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(8));
        assertFalse(log.has(9));
        // the game is reset: a later call needs a new init
        assertFalse(FTGameSdk.isInitSuccess());
    }
}
