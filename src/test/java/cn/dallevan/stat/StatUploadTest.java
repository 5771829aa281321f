/*
 * Checks that stats and error logs the SDK records reach the server StandIn runs, and that the
 * local aclog table empties after upload. Tests run in name order: the first stops the server so
 * init fails, sees AcLog log "Sdk not ready upload!", then restarts the server and inits again,
 * expecting the failed init's record carrying code 7105. The second inits only if needed, records
 * a success stat, a failed stat and an error, flushes through onPause, then finds the uploaded
 * records by bizId or claz. The activity is static, shared by both tests and every init.
 */
package cn.dallevan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.stub.server.LogCodes;
import cn.dallevan.testing.EventLog;
import cn.dallevan.testing.StandIn;
import cn.dallevan.ut.device.UTDevice;
import cn.melbenex.library.aclog.AcLog;

// Through FTGameSdk.init (its pre-init sets up LogCollectorImpl and RemoteClient); the game's
// onPause flushes the logs. The failed init runs first (by name), before any init succeeded.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {
    /**
     * Static so the retried init and the second test use the same activity; it is built on the
     * first initSdk call.
     */
    private static Activity activity;

    // Inits the SDK and returns the event that ended it: 1 (success) or 2 (failure).
    private static int initSdk() throws Exception {
        // A new EventLog for each init keeps an earlier init's events from ending this wait;
        // finally detaches it even when the wait times out.
        EventLog events = new EventLog();
        try {
            if (activity == null) {
                activity = Robolectric.buildActivity(Activity.class).setup().get();
            }
            FTGameSdk.init(activity, new SDKParams());
            // If both events came, 1 wins.
            StandIn.waitUntil(() -> events.has(1) || events.has(2));
            return events.has(1) ? 1 : 2;
        } finally {
            events.detach();
        }
    }

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    private static List<Map<String, String>> records(String key, String value) {
        // Keeps the records the server received whose key equals value; value.equals makes a
        // missing key simply not match.
        return LogCodes.records(StandIn.server()).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
    }

    private static Map<String, String> awaitRecord(String key, String value) {
        StandIn.waitUntil(() -> !records(key, value).isEmpty());
        return records(key, value).get(0);
    }

    // Rows in the SDK's log store (AcLogDbPersist's database).
    private static long storedRows() {
        String path = AppContextHelper.appContext().getDatabasePath("dallevan_aclog.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            // queryNumEntries counts the rows in the aclog table; the read-only handle is closed
            // by try-with-resources.
            return DatabaseUtils.queryNumEntries(db, "aclog");
        }
    }

    @Test
    public void rowsOfAFailedInitAreKeptAndSentAfterTheRetriedInit() throws Exception {
        // The server is down: init fails, and the flush on event 2 cannot upload (AcLogReporter
        // refuses before init success).
        StandIn.stop();
        assertEquals(2, initSdk());
        StandIn.waitUntil(() -> ShadowLog.getLogsForTag(AcLog.class.getName()).stream()
                .anyMatch(log -> "Sdk not ready upload!".equals(log.msg)));

        // The server must be back before the retried init, or it would fail again.
        StandIn.server();
        assertEquals(1, initSdk());
        // InitStat's failure (code 7105 in ext) goes out with the retried init's uploads.
        Map<String, String> failedInit = awaitRecord("bizId", String.valueOf(BizStat.INIT.getBizId()));
        assertEquals("0", failedInit.get("bizResult"));
        assertTrue(failedInit.get("ext"), failedInit.get("ext").contains("\"code\":\"7105\""));
        // The wait ends only once the retried upload has emptied the store.
        StandIn.waitUntil(() -> storedRows() == 0);
    }

    @Test
    public void statsAndAnErrorReachTheServerWithDeviceKeysAndLeaveTheStore() throws Exception {
        // Skips init when it already succeeded, so this test works alone or after the first.
        if (!FTGameSdk.isInitSuccess()) {
            StandIn.server();
            assertEquals(1, initSdk());
        }
        LogHelper.statSucc(BizStat.CUSTOMER_SERVICE_CALL);
        // Expected upstream as bizResult 0, bizRespCode 7 and an ext holding the case extra.
        LogHelper.stat(BizStat.USER_SURVEY_CALL).markFail().setResCode(7).putExtra("case", "upload").reportStat();
        LogHelper.e("stat", "error for the server");
        // onPause is what flushes the recorded logs to the server.
        FTGameSdk.lifeCycle().onPause(activity);

        // The success stat is expected under bizId 5001 and bizType 5, carrying the device model
        // and utdid.
        Map<String, String> succ = awaitRecord("bizId", "5001");
        assertEquals("5", succ.get("bizType"));
        assertEquals("1", succ.get("bizResult"));
        assertEquals(Build.MODEL, succ.get("model"));
        assertEquals(UTDevice.getUtdid(AppContextHelper.appContext()), succ.get("utdid"));
        Map<String, String> fail = awaitRecord("bizId", "6001");
        assertEquals("0", fail.get("bizResult"));
        assertEquals("7", fail.get("bizRespCode"));
        assertTrue(fail.get("ext"), fail.get("ext").contains("\"case\":\"upload\""));
        // The error record is found by its claz, this class's name, and is expected with type 5.
        Map<String, String> error = awaitRecord("claz", StatUploadTest.class.getName());
        assertEquals("5", error.get("type"));
        assertTrue(error.get("content"), error.get("content").endsWith("error for the server"));
        assertEquals(Build.MODEL, error.get("model"));

        // Accepted rows are deleted.
        StandIn.waitUntil(() -> storedRows() == 0);
    }
}
