package cn.dallevan.xdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.preinit.PreInitializer;
import cn.dallevan.stub.server.XDataCodes;
import cn.dallevan.testing.StandIn;
import cn.melbenex.sdk.foreground.ForegroundMonitor;

// XDataManager is one process-wide machine, so the whole run from start to upload is one test.
@RunWith(RobolectricTestRunner.class)
public class XDataEventsTest {

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    private static List<JsonObject> received(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : XDataCodes.events(StandIn.server())) {
            if (name.equals(event.get("event").getAsString())) {
                found.add(event);
            }
        }
        return found;
    }

    private static JsonObject params(JsonObject event) {
        assertEquals("1001", event.get("appId").getAsString()); // the manifest's game id
        return event.getAsJsonObject("params");
    }

    @Test
    public void gameAndRoleEventsReachTheServerButNotBlackListedOnes() {
        StandIn.server();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity is created before the SDK starts: sdk.startup waits for XData's init,
        // and a second onCreate sends no second one.
        FTGameSdk.lifeCycle().onCreate(activity);
        FTGameSdk.lifeCycle().onCreate(activity);
        // The game starts in the background (its process not in front).
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertTrue(new PreInitializer().initialize(RuntimeEnvironment.getApplication()));

        // What FTGameSdk.setRoleData hands on after the channel has the role.
        XDataManager.getInstance().reportRoleEvent(new SDKParams("opportunityType", "createRole")
                .put("zoneId", "s1").put("zoneName", "Server One")
                .put("roleId", "r42").put("roleName", " Hero One "));
        Map<String, Object> stage = new HashMap<>();
        stage.put("stage", 3);
        // "game.blocked" is on the black list the stand-in's XData config serves.
        FTGameSdk.commitEvent("game.blocked.shop", stage);
        FTGameSdk.commitEvent("game.level.clear", stage);
        StandIn.waitUntil(() -> !received("game.level.clear").isEmpty());

        assertEquals(1, received("sdk.startup").size());
        JsonObject role = params(received("sdk.role.create").get(0));
        assertEquals("r42", role.get("roleId").getAsString());
        assertEquals("HeroOne", role.get("roleName").getAsString());
        assertEquals("s1", role.get("serverId").getAsString());
        assertEquals("Server One", role.get("serverName").getAsString());
        assertEquals("1", role.get("roleLevel").getAsString());
        assertEquals("3", params(received("game.level.clear").get(0)).get("stage").getAsString());
        assertTrue(received("game.blocked.shop").isEmpty());

        // The screen going off and the user unlocking it bring back the state from before.
        int state = ForegroundMonitor.getInstance().getState();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, ForegroundMonitor.getInstance().getState());
    }
}
