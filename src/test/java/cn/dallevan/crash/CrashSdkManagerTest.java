package cn.dallevan.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.ILogCollector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;

@RunWith(RobolectricTestRunner.class)
public class CrashSdkManagerTest {

    /** Records the stats LogHelper hands on: bizId and extras. */
    private static class Stats implements ILogCollector {
        final List<Object[]> stats = new ArrayList<>();

        @Override
        public synchronized void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
            stats.add(new Object[]{bizId, ext == null ? new HashMap<String, String>() : new HashMap<>(ext)});
        }

        @Override
        public void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
        }

        @Override
        public void error(String content, String clazz, String method) {
        }

        @Override
        public void crash(String content, String clazz, String method) {
        }

        @Override
        public void exit() {
        }

        @SuppressWarnings("unchecked")
        synchronized Map<String, String> last(BizStat stat) {
            for (int i = stats.size() - 1; i >= 0; i--) {
                if ((Integer) stats.get(i)[0] == stat.getBizId()) {
                    return (Map<String, String>) stats.get(i)[1];
                }
            }
            return null;
        }
    }

    @After
    public void tearDown() {
        LogHelper.setLogCollector(null);
    }

    @Test
    public void anUncaughtExceptionOnAThreadWritesACrashLogAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        Stats stats = new Stats();
        LogHelper.setLogCollector(stats);
        CrashSdkManager.getInstance().init(app);
        assertTrue(CrashSdkManager.getInstance().isInitialized());

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom on the render thread");
        }, "render");
        thread.start();
        // The thread just dies; this JVM goes on.
        thread.join(20000);

        Map<String, String> generated = stats.last(BizStat.CRASH_LOG_GENERATED);
        assertEquals("java", generated.get("flag"));
        File log = new File(new File(app.getFilesDir(), "crashsdk"), generated.get("file"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Thread: render"));
        assertTrue(text.contains("IllegalStateException: boom on the render thread"));
        // The crash is traced to the SDK's own package (this test class).
        assertEquals("dallevan", stats.last(BizStat.CRASH_ORIGIN).get("origin"));
    }
}
