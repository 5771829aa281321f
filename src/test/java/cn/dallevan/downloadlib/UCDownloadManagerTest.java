/*
 * Downloads the update package from StandIn's server with a continue-mode task and checks two
 * cases: resuming from a partial file and recovering from an oversized one. setUp runs
 * DownloadInitTask, reads the whole package once over a plain URL as the reference bytes, and
 * points at files/game.apk. Events records the callbacks, which the test polls through
 * StandIn.waitUntil.
 */
package cn.dallevan.downloadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;
import cn.dallevan.ftimpl.init.update2.DownloadInitTask;
import cn.dallevan.testing.StandIn;

// The engine through DownloadManager, as GameUpdateUITask drives it, against the stand-in's package.
@RunWith(RobolectricTestRunner.class)
public class UCDownloadManagerTest {
    /**
     * The package URL, built from the server's update.versionCode setting.
     */
    private String url;
    /**
     * The reference bytes of the whole package, which the downloaded file must equal.
     */
    private byte[] apk;
    /**
     * The target file, shared by setUp and both cases.
     */
    private File file;

    /** Records what the engine reports. */
    private static class Events implements ITaskStateEvent {
        /**
         * Volatile, so values written by the reporting side are visible to the polling test. A
         * value of -1 means no length event has arrived yet.
         */
        volatile long lengthCurrent = -1, lengthTotal = -1;
        volatile boolean done;
        volatile Throwable error;

        public void onRetry(int times, int seconds) {
        }

        public void onReceiveFileLength(long current, long total) {
            lengthCurrent = current;
            lengthTotal = total;
        }

        public void onProgressUpdate(long downloaded, long length, long time) {
        }

        public void onPrepare() {
        }

        public void onPause() {
        }

        public void onError(long downloaded, Throwable err, int httpCode) {
            // Only the throwable is kept. The engine's error code is read from TaskInfo instead.
            error = err;
        }

        public void onComplete(long downloaded, long length, long seconds) {
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // Runs the download init step before DownloadManager creates any task.
        new DownloadInitTask().run();
        url = StandIn.server().baseUrl() + "update/game-" + StandIn.server().setting("update.versionCode") + ".apk";
        try (InputStream in = new URL(url).openStream()) {
            apk = in.readAllBytes();
        }
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk");
    }

    @AfterClass
    public static void tearDown() {
        StandIn.stop();
    }

    private long startContinueTask(Events events) {
        TaskParam param = new TaskParam();
        param.mFilePath = file.getPath();
        param.mTaskStateEvent = events;
        // In CONTINUE_TASK mode the bytes already in the file are kept and the download goes on
        // from them, as the first case checks.
        param.mCreateTaskMode = Constant.CreateTaskMode.CONTINUE_TASK;
        long taskId = DownloadManager.getInstance().createTask(param, url);
        // The test fails here if the task did not start.
        assertTrue(DownloadManager.getInstance().startTask(taskId));
        return taskId;
    }

    @Test
    public void continueTaskResumesAPartialFileFromItsSavedLength() throws Exception {
        // A third of the package is written as the partial file, for example 3000 of 9000 bytes.
        int saved = apk.length / 3;
        Files.write(file.toPath(), Arrays.copyOf(apk, saved));

        Events events = new Events();
        startContinueTask(events);
        StandIn.waitUntil(() -> events.done || events.error != null);

        assertEquals(null, events.error);
        // the length event tells what was already saved, and the package's full length
        assertEquals(saved, events.lengthCurrent);
        assertEquals(apk.length, events.lengthTotal);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aSavedFileLongerThanThePackageFailsWith309AndAResetDownloadsItAgain() throws Exception {
        // A file 10 bytes longer than the package cannot be a prefix of it, so there is no valid
        // point to resume from.
        Files.write(file.toPath(), new byte[apk.length + 10]);

        Events events = new Events();
        long taskId = startContinueTask(events);
        StandIn.waitUntil(() -> events.error != null);
        TaskInfo info = new TaskInfo();
        UCDownloadManager.getInstance().getTaskInfo(taskId, info);
        // The code is read from the engine's TaskInfo, which getTaskInfo fills for this task.
        assertEquals(309, info.mErrorCode);

        // what GameUpdateUITask does on 309
        events.error = null;
        // The reset makes the restart fetch the full package, which then matches the reference
        // bytes.
        DownloadManager.getInstance().resetTask(taskId);
        assertTrue(DownloadManager.getInstance().startTask(taskId));
        StandIn.waitUntil(() -> events.done || events.error != null);
        assertEquals(null, events.error);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
