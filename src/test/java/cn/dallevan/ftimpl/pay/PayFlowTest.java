/*
 * Drives FTGameSdk.pay the way a game does and reads the result from event 6 or 7 in an EventLog.
 * The static loggedIn flag makes init and login run only for the first test this class runs, while
 * each test gets a fresh EventLog and activity. role sets or clears the role data before paying,
 * and MiCommplatform's pay result chooses the channel's answer: tearDown restores -18004 so a test
 * that switched to 0 does not affect the next.
 */
package cn.dallevan.ftimpl.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;

/**
 * Pay as the game makes it: FTGameSdk.pay → 20014 → pay.order.create on the stand-in server →
 * 10003 → the Mi channel's miUniPay → event 6 or 7. Init and login (once per JVM) are the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Static, so it outlives each test instance; the log passed to initSdk is the one of the first
     * test that ran.
     */
    private static boolean loggedIn;
    private EventLog log;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        log = new EventLog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!loggedIn) {
            StandIn.initSdk(activity, log, true);
            loggedIn = true;
        }
    }

    @After
    public void tearDown() {
        MiCommplatform.setPayResult(-18004);
        log.detach();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    private SDKParams pay(Object amount) throws Exception {
        // Clearing first means has(6) and has(7) see only this payment's events.
        log.clear();
        FTGameSdk.pay(activity, new SDKParams("amount", amount).put("cpOrderId", "cp-1")
                .put("payProductName", "gem").put("payProductID", "p1"));
        StandIn.waitUntil(() -> log.has(6) || log.has(7));
        // The first argument of the pay event is the result SDKParams; event 6 is preferred if
        // both came.
        return (SDKParams) (log.has(6) ? log.last(6) : log.last(7))[0];
    }

    private void role(String occasion) throws Exception {
        FTGameSdk.setRoleData(activity, new SDKParams("opportunityType", occasion).put("roleId", "r1")
                .put("roleName", "hero").put("roleLevel", "10").put("zoneId", "z1").put("zoneName", "zone1"));
    }

    @Test
    public void withoutRoleDataTheChannelRefusesWithMinus1() throws Exception {
        // exitGame clears any role kept before
        role("exitGame");
        // With no role kept, the failure message ends with channel code -1.
        SDKParams failed = pay(600);
        assertFalse(log.has(6));
        assertTrue(failed.get("payFailedMsg", ""), failed.get("payFailedMsg", "").endsWith("渠道错识码=-1"));
    }

    @Test
    public void unpaidGives7AndPaidGives6WithTheOrderId() throws Exception {
        role("enterGame");
        SDKParams unpaid = pay(600);
        assertFalse(log.has(6));
        assertTrue(unpaid.get("payFailedMsg", ""), unpaid.get("payFailedMsg", "").endsWith("渠道错识码=-18004"));

        // Result 0 makes the second payment succeed: its dsOrderId is non-empty and appears in the
        // success message.
        MiCommplatform.setPayResult(0);
        SDKParams paid = pay(600);
        assertTrue(log.has(6));
        String orderId = paid.get("dsOrderId", "");
        assertFalse(orderId.isEmpty());
        assertEquals("订单:" + orderId + "支付成功", paid.get("paySuccMsg", ""));
    }

    @Test
    public void anOrderTheServerRefusesGives7WithItsReason() throws Exception {
        role("enterGame");
        MiCommplatform.setPayResult(0);
        // With amount 0 the order creation is refused, so no dsOrderId comes back and the reason
        // starts with the server's code.
        SDKParams failed = pay(0);
        assertFalse(log.has(6));
        assertFalse(failed.contains("dsOrderId"));
        assertTrue(failed.get("reason", ""), failed.get("reason", "").startsWith("(4000001)"));
    }
}
