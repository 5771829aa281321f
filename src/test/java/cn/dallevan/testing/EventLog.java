package cn.dallevan.testing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallevan.base.event.BaseReceiver;

/**
 * A receiver on the SDK's event bus, as a game attaches one, that records every event with its
 * arguments. Detach it when the test ends.
 */
public class EventLog extends BaseReceiver {
    private final List<Object[]> events = new ArrayList<>();

    @Override
    protected synchronized boolean handle(int event, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = event;
        System.arraycopy(args, 0, entry, 1, args.length);
        events.add(entry);
        return false;
    }

    /** The arguments of the last event with this number, or null if it never came. */
    public synchronized Object[] last(int event) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if ((Integer) events.get(i)[0] == event) {
                return Arrays.copyOfRange(events.get(i), 1, events.get(i).length);
            }
        }
        return null;
    }

    public synchronized boolean has(int event) {
        return last(event) != null;
    }

    public synchronized void clear() {
        events.clear();
    }
}
