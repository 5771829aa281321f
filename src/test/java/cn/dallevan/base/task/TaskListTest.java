package cn.dallevan.base.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskListTest {

    private final List<String> ran = new ArrayList<>();
    private final List<String> outcome = new ArrayList<>();

    /** A plain task: completes on the caller's thread, once or twice, as told. */
    private class Plain extends Task<Void> {
        private final String name;
        private final boolean ok;
        private final int times;

        Plain(String name, boolean ok, int times) {
            super(null);
            this.name = name;
            this.ok = ok;
            this.times = times;
        }

        @Override
        protected void execute(Callback<Void> callback) {
            ran.add(name);
            for (int i = 0; i < times; i++) {
                if (ok) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(null);
                }
            }
        }
    }

    private final Task.Callback<Void> record = new Task.Callback<Void>() {
        @Override
        public void onSuccess(Void result) {
            outcome.add("success");
        }

        @Override
        public void onFailed(Void result) {
            outcome.add("failed");
        }
    };

    /** InitHandler's shape: a | b c d e | f | g h i, where the task named {@code failing} fails. */
    private List<String> runInitShape(String failing) {
        ran.clear();
        outcome.clear();
        Task<?>[] t = new Task<?>[9];
        for (int i = 0; i < t.length; i++) {
            String name = String.valueOf((char) ('a' + i));
            t[i] = new Plain(name, !name.equals(failing), 1);
        }
        new TaskList.Builder()
                .add(t[0]).barrier()
                .add(t[1]).add(t[2]).add(t[3]).add(t[4]).barrier()
                .add(t[5]).barrier()
                .add(t[6]).add(t[7]).add(t[8])
                .callback(record)
                .build()
                .run();
        // The tasks complete synchronously: the list has completed when run() returns.
        return outcome;
    }

    @Test
    public void aFailureBeforeACheckpointFailsTheInitListAndOneAfterTheLastDoesNot() {
        assertEquals(Arrays.asList("success"), runInitShape(null));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i"), ran);

        assertEquals(Arrays.asList("failed"), runInitShape("a"));
        assertEquals(Arrays.asList("a"), ran);

        // The tasks up to the next checkpoint still run; the list stops there.
        assertEquals(Arrays.asList("failed"), runInitShape("c"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), ran);

        assertEquals(Arrays.asList("success"), runInitShape("h"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i"), ran);
    }

    @Test
    public void aListWithoutBarrierFailsWhenItsTaskFails() {
        // PreInitializer's root list: one task, no barrier; initReady rests on the list's result.
        new TaskList.Builder().add(new Plain("manifest", false, 1)).inSerial().callback(record).build().run();
        new TaskList.Builder().add(new Plain("manifest", true, 1)).inSerial().callback(record).build().run();
        assertEquals(Arrays.asList("failed", "success"), outcome);
    }

    @Test
    public void aTaskCompletingTwiceNotifiesItsListOnce() {
        new TaskList.Builder().add(new Plain("twice", true, 2)).add(new Plain("next", true, 1))
                .callback(record).build().run();
        assertEquals(Arrays.asList("twice", "next"), ran);
        assertEquals(Arrays.asList("success"), outcome);
    }
}
