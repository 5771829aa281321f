package cn.melbenex.library.aclog;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stored log rows: each row has an id, the time it was saved, a priority and its content.
 */
public interface IAcLogPersist {

    void add(long time, int priority, String content);

    void add(long time, int priority, List<String> contents);

    /**
     * removes the rows saved before the given time
     */
    void remove(long savedBefore);

    /**
     * removes the rows with the given ids
     */
    void remove(Collection<Integer> ids);

    /**
     * keeps only the newest maxCount rows
     */
    void limitSize(int maxCount);

    /**
     * at most limit rows of this priority saved up to the given time, oldest first, keyed by row id
     */
    Map<Integer, String> fetch(long before, int priority, int limit);
}
