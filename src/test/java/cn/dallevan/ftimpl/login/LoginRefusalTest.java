package cn.dallevan.ftimpl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;

/**
 * A channel account the server refuses (state 4001100, rejectType 1): the not-open dialog shows
 * the server's rejectMsg, and only its OK button ends the login with event 4. A success reply
 * without a ticket ends it with event 4 as well. The cases share the SDK: they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalTest {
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
    public void aRefusedAccountSeesTheNotOpenDialogThenGets4() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the Mi stand-in signs in with this uid, which the server's settings refuse
        activity.getSharedPreferences("mi_stand_in_account", Context.MODE_PRIVATE).edit()
                .putString("uid", "2000000001").commit();
        StandIn.initSdk(activity, log, false);

        FTGameSdk.login(activity, new SDKParams());
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(RHelper.getId("flysdk_no_open_dialog_ok_btn")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("游戏尚未开服，敬请期待",
                ((TextView) dialog.findViewById(RHelper.getId("flysdk_no_open_msg"))).getText().toString());
        assertFalse(log.has(4));

        dialog.findViewById(RHelper.getId("flysdk_no_open_dialog_ok_btn")).performClick();
        StandIn.waitUntil(() -> log.has(4));
        assertEquals("游戏未开服.", log.last(4)[0]);
        assertFalse(dialog.isShowing());
        assertFalse(log.has(3));
        assertNull(PersistStore.get("ft_token"));
    }

    @Test
    public void bASuccessReplyWithoutTicketClosesTheLoadingDialogAndGives4() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandIn.initSdk(activity, log, false);
        // The server answers account.login with success and no data.
        StandIn.server().handle("account.login", request -> null);

        FTGameSdk.login(activity, new SDKParams());
        StandIn.waitUntil(() -> log.has(3) || log.has(4));
        assertFalse(log.has(3));
        assertEquals("登录解析失败", log.last(4)[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
