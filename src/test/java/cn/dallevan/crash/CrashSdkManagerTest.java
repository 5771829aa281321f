/*
 * Installs CrashSdkManager, lets an exception escape a plain thread, and checks the crash log file
 * written for it and the stats reported about it. StandIn.collectStats gathers the stats, and the
 * last helper picks the extras of the newest stat with a given biz id.
 */
package cn.dallevan.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CrashSdkManagerTest {

    @After
    public void tearDown() {
        // Removes the collector installed by collectStats, so later tests do not record into this
        // list.
        LogHelper.setLogCollector(null);
    }

    /** The extras of the last stat of this kind. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> last(List<Object[]> stats, BizStat stat) {
        // Scans from the end so the newest match wins. It returns null when nothing matches, and
        // the caller's get would then throw a NullPointerException.
        for (int i = stats.size() - 1; i >= 0; i--) {
            // Index 0 holds the biz id boxed as an Integer, and the cast unboxes it, so ==
            // compares values.
            if ((Integer) stats.get(i)[0] == stat.getBizId()) {
                return (Map<String, String>) stats.get(i)[4];
            }
        }
        return null;
    }

    @Test
    public void anUncaughtExceptionOnAThreadWritesACrashLogAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        List<Object[]> stats = StandIn.collectStats();
        CrashSdkManager.getInstance().init(app);
        assertTrue(CrashSdkManager.getInstance().isInitialized());

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom on the render thread");
        }, "render");
        thread.start();
        // The thread just dies; this JVM goes on.
        thread.join(20000);

        Map<String, String> generated = last(stats, BizStat.CRASH_LOG_GENERATED);
        assertEquals("java", generated.get("flag"));
        // The extras give the file name, which is resolved against the crashsdk folder under
        // files.
        File log = new File(new File(app.getFilesDir(), "crashsdk"), generated.get("file"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException: boom on the render thread"));
        // The crash is traced to the SDK's own package (this test class).
        assertEquals("dallevan", last(stats, BizStat.CRASH_ORIGIN).get("origin"));
    }
}
