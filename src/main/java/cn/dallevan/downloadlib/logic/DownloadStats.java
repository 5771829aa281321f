package cn.dallevan.downloadlib.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of all tasks, keyed by task key: counters and values the workers record, and the
 * start time of the task's current run. getTaskStat hands them out.
 */
final class DownloadStats {
    private static final DownloadStats INSTANCE = new DownloadStats();

    private final Map<String, Map<String, Long>> values = new HashMap<>();
    private final Map<String, Long> startTimes = new HashMap<>();

    static DownloadStats getInstance() {
        return INSTANCE;
    }

    synchronized void begin(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    /** With add set the value is added to what is recorded, otherwise it replaces it. */
    synchronized void record(String key, String name, long value, boolean add) {
        Map<String, Long> items = values.get(key);
        if (items == null) {
            items = new HashMap<>();
            values.put(key, items);
        }
        Long old = items.get(name);
        items.put(name, add && old != null ? old + value : value);
    }

    /** Milliseconds since the current run of the task began. */
    synchronized long elapsed(String key) {
        Long start = startTimes.get(key);
        return start == null ? 0 : System.currentTimeMillis() - start;
    }

    synchronized void copyTo(String key, Map<String, String> out) {
        Map<String, Long> items = values.get(key);
        if (items != null) {
            for (Map.Entry<String, Long> e : items.entrySet()) {
                out.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    synchronized void remove(String key) {
        values.remove(key);
        startTimes.remove(key);
    }
}
