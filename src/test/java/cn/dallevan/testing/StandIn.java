package cn.dallevan.testing;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.log.ILogCollector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.stub.server.StubServer;

/**
 * Test helpers: the stand-in server, started once for the test JVM, a wait that keeps the
 * Android main looper running while the SDK's network threads work, and the steps many tests share.
 */
public final class StandIn {
    private static StubServer server;

    private StandIn() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper (its clock moving) until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the server and inits the SDK as a game does, unless it is inited already (a test's new
     * Application cannot init the SDK's singletons again), then logs in if asked: returns event 3's result.
     */
    public static SDKParams initSdk(Activity activity, EventLog log, boolean login) throws Exception {
        server();
        if (!FTGameSdk.isInitSuccess()) {
            FTGameSdk.init(activity, new SDKParams());
            waitUntil(() -> log.has(1));
        }
        if (!login) {
            return null;
        }
        FTGameSdk.login(activity, new SDKParams());
        waitUntil(() -> log.has(3) || log.has(4));
        assertFalse("login failed", log.has(4));
        return (SDKParams) log.last(3)[0];
    }

    /** Runs the request for code and waits for its answer; succeeded[0] tells whether it succeeded. */
    public static <T extends RemoteResponse> T request(String code, Class<T> cls, boolean[] succeeded) {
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
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** Gives LogHelper a collector that keeps each stat as {bizId, bizType, code, result, extras}. */
    public static List<Object[]> collectStats() {
        List<Object[]> stats = Collections.synchronizedList(new ArrayList<>());
        LogHelper.setLogCollector(new ILogCollector() {
            public void stat(int bizId, int bizType, int code, int result, Map<String, String> ext) {
                stats.add(new Object[]{bizId, bizType, code, result, ext});
            }
            public void cache(int bizId, int bizType, int code, int result, Map<String, String> ext) {
            }
            public void error(String content, String clazz, String method) {
            }
            public void crash(String content, String clazz, String method) {
            }
            public void exit() {
            }
        });
        return stats;
    }
}
