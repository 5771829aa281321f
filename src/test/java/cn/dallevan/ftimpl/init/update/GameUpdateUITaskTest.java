/*
 * Runs the SDK's init list through InitHandler against the server StandIn starts, with the
 * installed versionCode set one below that server's update.versionCode, so the update check offers
 * an update and its dialog appears. One test presses OK, follows the downloading dialog to an
 * install intent, and compares the saved file byte for byte with a fresh fetch of the update URL.
 * The other presses the cancel button and expects init success with no download. setUp redoes the
 * shared setup for each test, and the listener stores init's outcome in initOutcome, which the
 * tests poll through StandIn.waitUntil.
 */
package cn.dallevan.ftimpl.init.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.init.InitHandler;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.testing.StandIn;

// The init list as the SDK runs it: its res.game.check against the stand-in gives the UpdateParams
// that GameUpdateUITask shows.
@RunWith(RobolectricTestRunner.class)
public class GameUpdateUITaskTest {
    private Application app;
    private InitHandler initHandler;
    /**
     * Null while init is still running, then "success" or "failed" once the listener fires; the
     * cancel test waits on it becoming non-null.
     */
    private final AtomicReference<String> initOutcome = new AtomicReference<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        // RemoteClient must be configured with RemoteObjName before InitHandler's tasks send any
        // request.
        RemoteClient.getInstance().init(new RemoteClient.Config.Builder(app).withConfigClass(RemoteObjName.class).build());
        // The config cache path is fixed at first use (the first test's files dir) while each test starts
        // with empty preferences: a cache left there fails its md5 check, and ConfigLoadTask fails the init.
        new File(AssetConfig.CONFIG_CACHE.toString()).delete();
        // the stand-in offers the update to a game below its newest version (setting update.versionCode)
        int newest = Integer.parseInt(StandIn.server().setting("update.versionCode"));
        // For example, if update.versionCode is 5, the package reports 4, which is below the
        // newest, so an update is offered; the shadow's mutable package info is what the SDK then
        // reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = newest - 1;
    }

    @AfterClass
    public static void tearDown() {
        // Stopping the server after the class lets the next class that calls StandIn.server()
        // start its own.
        StandIn.stop();
    }

    /** Runs the init list until the update-found dialog shows, and returns that dialog. */
    private Dialog initUntilUpdateFound() {
        // setup() takes the activity through create, start and resume, so the dialogs it hosts can
        // show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initHandler = new InitHandler(EventPublisher.instance(), new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams params) {
                initOutcome.set("success");
            }

            @Override
            public void onFailed(SDKParams params) {
                initOutcome.set("failed");
            }
        });
        // start returns before the init list ends, so the dialog only appears later, which is why
        // the wait follows.
        initHandler.start(activity, new SDKParams());
        // The wait checks for the message view, so a latest dialog without that view does not end
        // it.
        StandIn.waitUntil(() -> view(ShadowDialog.getLatestDialog(), "flysdk_update_msg") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        // A null dialog gives null, so the wait condition can run before any dialog exists.
        return dialog == null ? null : dialog.findViewById(RHelper.getId(id));
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body served at the update URL; try-with-resources closes the stream even
        // if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void updateNowDownloadsThePackageAndOpensTheInstaller() throws Exception {
        Dialog found = initUntilUpdateFound();
        assertEquals(StandIn.server().setting("update.message"), ((TextView) view(found, "flysdk_update_msg")).getText().toString());

        // OK should close the found dialog and make the downloading dialog the latest one.
        view(found, "flysdk_update_dialog_ok_btn").performClick();
        assertFalse(found.isShowing());
        Dialog downloading = ShadowDialog.getLatestDialog();
        ProgressBar progress = (ProgressBar) view(downloading, "flysdk_downloading_progress_bar");
        assertNotNull(progress);

        // peek leaves the intent queued, and getNextStartedActivity then takes it.
        StandIn.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // After the download the bar reads 100, the downloading dialog is closed and a downloaded
        // dialog with its OK button is the latest.
        assertEquals(100, progress.getProgress());
        assertFalse(downloading.isShowing());
        assertNotNull(view(ShadowDialog.getLatestDialog(), "flysdk_downloaded_dialog_ok_btn"));

        UpdateParams params = initHandler.getUpdateParams();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at UpdateParams' destination file, and that file holds exactly
        // the served bytes.
        assertEquals(params.getDestFilePath().toString(), install.getData().getPath());
        assertArrayEquals(fetch(params.getUpdateUrl()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void laterOnAnOptionalUpdateLetsInitSucceedWithoutDownloading() {
        Dialog found = initUntilUpdateFound();
        View later = view(found, "flysdk_update_dialog_cancel_btn");
        // The cancel button shows only when the update can be put off.
        assertEquals(View.VISIBLE, later.getVisibility());

        later.performClick();
        StandIn.waitUntil(() -> initOutcome.get() != null);
        assertEquals("success", initOutcome.get());
        assertFalse(found.isShowing());
        // No activity is started and no destination file is written.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
        assertFalse(new File(initHandler.getUpdateParams().getDestFilePath().toString()).exists());
    }
}
