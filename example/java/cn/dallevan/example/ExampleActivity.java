/*
 * Hosts the SDK inside one Activity. Each lifecycle callback first runs the framework's own
 * handling, then passes the same activity and arguments to FTGameSdk.lifeCycle() when that returns
 * a non-null object. A receiver on the event bus, created in onCreate, prints events 1 to 11 and
 * records the latest in lastEvent. ExampleHost reads lastEvent to learn when init has answered.
 * The receiver is detached in onDestroy, after the SDK's own onDestroy.
 */
package cn.dallevan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.event.BaseReceiver;

/**
 * The example host game's only Activity: it forwards its lifecycle to FTGameSdk.lifeCycle() and
 * prints every game event (1-11) with its arguments, one line each: "event N: args".
 */
public class ExampleActivity extends Activity {
    /**
     * Created in onCreate, where its constructor attaches it to the bus; kept so onDestroy can
     * detach it.
     */
    private BaseReceiver receiver;
    /** The last game event received; ExampleHost waits on it for init's 1 or 2. */
    volatile int lastEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the SDK's onCreate, so events the SDK publishes while it is being created
        // are already printed.
        receiver = new BaseReceiver() {
            @Override
            protected boolean handle(int event, Object... args) {
                // Events outside 1 to 11 are ignored and leave lastEvent unchanged. For event 2
                // with args "a" and 3, the line reads "event 2: a, 3".
                if (event >= 1 && event <= 11) {
                    StringBuilder line = new StringBuilder("event " + event + ":");
                    for (int i = 0; args != null && i < args.length; i++) {
                        line.append(i == 0 ? " " : ", ").append(args[i]);
                    }
                    System.out.println(line);
                    lastEvent = event;
                }
                // EventPublisher ignores this result, so returning false never keeps other
                // receivers from getting the event.
                return false;
            }
        };
        if (sdk() != null) {
            sdk().onCreate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdk() != null) {
            sdk().onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk() != null) {
            sdk().onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk() != null) {
            sdk().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk() != null) {
            sdk().onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdk() != null) {
            sdk().onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdk() != null) {
            sdk().onDestroy(this);
        }
        // Detached after the SDK's onDestroy, so events the SDK publishes while shutting down are
        // still printed.
        receiver.detach();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdk() != null) {
            sdk().onNewIntent(this, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdk() != null) {
            sdk().onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sdk() != null) {
            sdk().onSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk() != null) {
            sdk().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Read anew on every callback, so each forward goes to whatever FTGameSdk.lifeCycle() returns
     * at that moment; a null result skips the forward.
     */
    private static IActivityLifeCycle sdk() {
        return FTGameSdk.lifeCycle();
    }
}
