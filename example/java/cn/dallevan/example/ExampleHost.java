/*
 * Drives ExampleActivity from console input. A daemon thread queues lines from standard input, and
 * the JUnit test thread takes them one at a time and runs each as an SDK call. After each call it
 * keeps stepping Robolectric's main looper for two seconds, so the SDK's callbacks, started
 * activities and dialogs show up. Every wait, including the wait for the next line, goes through
 * step(), which advances the paused looper by the real time elapsed since lastStep. After a
 * successful init, the loop also waits for event 1 or 2. Quit or end of input then pauses, stops
 * and destroys the activity.
 */
package cn.dallevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.FTAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Android side of the example (run by ExampleMain through JUnit, not a test): it runs
 * ExampleActivity under Robolectric and reads commands from standard input, one a line, each
 * calling one FTGameSdk/FTAPI method with the key=value params given. While it waits, and for a
 * while after each command, it keeps the main looper running (in step with the real clock), opens
 * the activities the SDK starts and prints the dialogs it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Printed at start and after an unknown command; the names listed here match the cases in
     * runCommand.
     */
    private static final String HELP = "commands: init, login, role, pay, logout, exit, call method=.., cs, survey,"
            + " phone, event eventId=.., crashlog log=.. logType=.., quit; params key=value (amount and productCount"
            + " are integers)";
    // key=value; a value runs to the next " key=" or the end of the line
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|\\s*$)");
    /**
     * A distinct String object compared with == in run(), so the reader's end marker cannot match
     * a typed line that reads "end of input".
     */
    private static final String END = new String("end of input");
    /**
     * How long the looper keeps running after each command, so that asynchronous answers are
     * printed before the next prompt.
     */
    private static final long SETTLE_MILLIS = 2000;
    /**
     * Upper bound for awaitInit; if init never answers with 1 or 2, the session carries on after
     * this time.
     */
    private static final long INIT_WAIT_MILLIS = 60000;

    /**
     * Filled by the reader thread and drained by the test thread; it is unbounded, so adding a
     * line never blocks the reader.
     */
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    /**
     * Real-time mark of the last step. Each step advances the looper by the nanoseconds elapsed
     * since this mark, so the looper's clock keeps pace with the wall clock.
     */
    private long lastStep = System.nanoTime();
    /**
     * The dialog printed last, so that step prints each dialog once even though getLatestDialog
     * keeps returning it.
     */
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        startReadingInput();
        // setup() takes the activity through create, start and resume, so the SDK has received
        // those callbacks before the first command.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        System.out.println(HELP);
        while (true) {
            System.out.print("> ");
            System.out.flush();
            // Waits in 20 ms polls with a step between them, so SDK callbacks keep running while
            // the user is typing.
            String line = nextLine();
            // Identity check against the end marker; "quit" ends the session the same way.
            if (line == END || line.trim().equals("quit")) {
                break;
            }
            if (!line.trim().isEmpty()) {
                ExampleActivity activity = controller.get();
                // Cleared before each command, so awaitInit reacts only to an answer to this init
                // and not to an older event.
                activity.lastEvent = 0;
                // Only an init call that did not throw is awaited; the first word must be exactly
                // "init".
                if (runCommand(activity, line.trim()) && line.trim().split("\\s+")[0].equals("init")) {
                    awaitInit(activity);
                }
                runLooper(SETTLE_MILLIS);
            }
        }
        // Runs the remaining lifecycle so the SDK gets onPause, onStop and onDestroy and the
        // receiver is detached; the short looper run lets posted work finish.
        controller.pause().stop().destroy();
        runLooper(500);
    }

    private void startReadingInput() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading happens on its own thread because readLine blocks, and blocking here
                    // would stop the looper from being stepped.
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        input.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Queued after normal end of input and after a read error alike, so the main loop
                // always stops once input is gone.
                input.add(END);
            }
        }, "example-input");
        // A daemon thread, so a reader still blocked on standard input does not keep the JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    private String nextLine() throws InterruptedException {
        while (true) {
            // Null after 20 ms means no line yet; step runs anyway, then polling repeats.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            step();
            if (line != null) {
                return line;
            }
        }
    }

    private void runLooper(long millis) throws InterruptedException {
        // A wall-clock deadline; each 20 ms sleep is followed by a step that catches the looper up
        // by the time slept.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            step();
        }
    }

    /**
     * Keeps the looper running until init has answered with event 1 or 2 (at most
     * INIT_WAIT_MILLIS), so that a next command such as login does not race a slow init.
     */
    private void awaitInit(ExampleActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + INIT_WAIT_MILLIS;
        // Ends on event 1 or 2 or at the deadline; lastEvent is written by ExampleActivity's
        // receiver as step runs the looper.
        while (activity.lastEvent != 1 && activity.lastEvent != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            step();
        }
    }

    /**
     * Runs the main looper's due messages, its clock advanced by the real time gone since the last
     * step, then opens the activities started meanwhile and prints a newly shown dialog.
     */
    private void step() {
        long now = System.nanoTime();
        // idleFor runs every message due within the span and moves the looper's clock forward. A
        // 40 ms gap runs messages posted up to 40 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastStep));
        lastStep = now;
        Intent started;
        // Takes every activity intent recorded since the last step, in the order they were
        // started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " extras=" + started.getExtras());
            // An intent without a component is only printed, not opened.
            if (started.getComponent() != null) {
                try {
                    // The named class must be an Activity on the classpath. Otherwise the
                    // exception is printed, and the remaining intents are still handled.
                    Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    // setup() creates, starts and resumes the activity with the started intent as
                    // its getIntent(), so the intent's extras reach it.
                    Robolectric.buildActivity(cls, started).setup();
                } catch (Exception e) {
                    System.out.println("activity not opened: " + e);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already printed, or that is no longer showing, is skipped.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            StringBuilder texts = new StringBuilder();
            // Texts are gathered from the decor view's tree; a dialog without a window prints only
            // its class name.
            if (dialog.getWindow() != null) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("dialog shown: " + dialog.getClass().getName() + texts);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only visible TextViews with non-empty text add to the output, in depth-first order. A
        // title "Hi" followed by a button "OK" gives " [Hi] [OK]".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Calls the command's method; false if the SDK refused the call.
     */
    private static boolean runCommand(Activity activity, String line) {
        // The first whitespace-separated word is the command; the rest of the line is parsed as
        // params.
        String name = line.split("\\s+", 2)[0];
        Map<String, Object> values = new LinkedHashMap<>();
        // Each match takes a key and a lazy value that runs up to the next " key=" or the end of
        // the line, so values may contain spaces. "pay productName=Gold pack amount=6" gives
        // productName "Gold pack" and amount 6.
        Matcher matcher = PARAM.matcher(line.substring(name.length()).trim());
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2).trim();
            // A repeated key keeps its first position and takes the last value. Integer.valueOf
            // throws NumberFormatException for a non-numeric amount; this happens before the try
            // below, so the exception leaves runCommand and run().
            values.put(key, key.equals("amount") || key.equals("productCount") ? (Object) Integer.valueOf(value) : value);
        }
        try {
            switch (name) {
                case "init":
                    FTGameSdk.init(activity, params(values));
                    break;
                case "login":
                    FTGameSdk.login(activity, params(values));
                    break;
                case "role":
                    FTGameSdk.setRoleData(activity, params(values));
                    break;
                case "pay":
                    FTGameSdk.pay(activity, params(values));
                    break;
                case "logout":
                    FTGameSdk.logout(activity, params(values));
                    break;
                case "exit":
                    FTGameSdk.exit(activity, params(values));
                    break;
                case "call":
                    // method is removed from the values, so it goes only as the first argument and
                    // not also as a param.
                    String method = (String) values.remove("method");
                    FTGameSdk.call(method, activity, params(values));
                    break;
                case "cs":
                    FTGameSdk.showCustomerService(activity, params(values));
                    break;
                case "survey":
                    FTGameSdk.showUserSurvey(activity, params(values));
                    break;
                case "phone":
                    // The flag is printed either way; the phone page is only opened when the flag
                    // is true.
                    boolean showPhone = FTGameSdk.isShowPhone();
                    System.out.println("isShowPhone: " + showPhone);
                    if (showPhone) {
                        FTGameSdk.showPhonePage(activity, params(values));
                    }
                    break;
                case "event":
                    // eventId is removed, and the remaining values go to commitEvent as a plain
                    // map rather than as SDKParams.
                    String eventId = (String) values.remove("eventId");
                    FTGameSdk.commitEvent(eventId, values);
                    break;
                case "crashlog":
                    System.out.println("createCustomLogFile: "
                            + FTAPI.createCustomLogFile((String) values.get("log"), (String) values.get("logType")));
                    break;
                default:
                    System.out.println("unknown command: " + name + "\n" + HELP);
            }
            // Also reached for unknown commands, so only an exception from the call itself makes
            // the result false.
            return true;
        } catch (Exception e) {
            System.out.println(name + " refused: " + e);
            return false;
        }
    }

    /**
     * Copies every parsed value into a new SDKParams in input order; amount and productCount stay
     * Integer.
     */
    private static SDKParams params(Map<String, Object> values) {
        SDKParams params = new SDKParams();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
