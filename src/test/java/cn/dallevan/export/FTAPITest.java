/*
 * Checks that FTAPI.createCustomLogFile returns false and writes nothing before CrashSdkManager is
 * initialised, and writes exactly one file afterwards. It finds the file by searching every
 * regular file under the app's files directory for the logged text.
 */
package cn.dallevan.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.crash.CrashSdkManager;

@RunWith(RobolectricTestRunner.class)
public class FTAPITest {

    @Test
    public void customLogIsWrittenOnlyOnceTheCrashSdkIsInitialised() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.init(app);
        File dir = app.getFilesDir();

        assertFalse(FTAPI.createCustomLogFile("before init", "game_log"));
        // No file may hold the text, so the false return really wrote nothing.
        assertTrue(logsHolding(dir, "before init").isEmpty());

        CrashSdkManager.getInstance().init(app);
        assertTrue(CrashSdkManager.getInstance().isInitialized());
        assertTrue(FTAPI.createCustomLogFile("level 3 boss froze", "game_log"));
        // Exactly one file must hold the new text after initialisation.
        assertEquals(1, logsHolding(dir, "level 3 boss froze").size());
    }

    private static List<File> logsHolding(File dir, String text) throws IOException {
        List<File> found = new ArrayList<>();
        // The Files.walk stream holds directories open, so try-with-resources closes it.
        try (var paths = Files.walk(dir.toPath())) {
            // Each regular file is read whole and decoded as UTF-8, and a match anywhere in it
            // counts.
            for (File file : paths.filter(Files::isRegularFile).map(p -> p.toFile()).toArray(File[]::new)) {
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    found.add(file);
                }
            }
        }
        return found;
    }
}
