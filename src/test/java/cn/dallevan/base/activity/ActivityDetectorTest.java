/*
 * Checks under Robolectric that ActivityDetector reports the resumed activity and notifies a
 * listener over one activity's life. setup() takes the activity through create, start and resume,
 * and the test then pauses, stops and destroys it.
 */
package cn.dallevan.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.dallevan.base.utils.AppContextHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetectorTest {

    @Test
    public void theResumedActivityOfTheAppIsTrackedThroughTheLifecycleCallback() {
        // AppContextHelper is set up with the Robolectric application before the detector
        // singleton is used.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        List<String> seen = new ArrayList<>();
        ActivityDetector detector = ActivityDetector.getInstance();
        // The adapter overrides only onChanged and onDestroy, and each call appends a marker, so
        // the list keeps the order of the notifications.
        detector.addListener(new ActivityDetector.ActivityChangedAdapter() {
            @Override
            public void onChanged(Activity oldOne, Activity newOne) {
                seen.add("changed");
            }

            @Override
            public void onDestroy(Activity activity) {
                seen.add("destroyed");
            }
        });

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // After setup() the activity is resumed, so the detector must hold this very instance.
        assertSame(controller.get(), detector.getCurrentActivity());

        controller.pause().stop().destroy();
        assertEquals("destroyed", seen.get(seen.size() - 1));
        // Exactly one change is expected over the whole life of the activity, and the destroy
        // marker must arrive after it.
        assertEquals(1, seen.stream().filter("changed"::equals).count());
    }
}
