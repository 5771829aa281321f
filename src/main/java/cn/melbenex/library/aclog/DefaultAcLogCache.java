/*
 * Buffers committed log items in memory and hands them to the persist layer in batches. addCache
 * appends under the object's lock and, once the list reaches mCacheMaxCount, detaches the whole
 * list and persists it inline, or on mPersistExecutor if one is set; flush persists whatever
 * remains on the calling thread. Each item is serialized only when persisted, and each batch is
 * written with one call per priority.
 */
package cn.melbenex.library.aclog;

import cn.melbenex.library.log.NGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * default log cache impl: buffers items in a list
 *
 */
public class DefaultAcLogCache implements IAcLogCache {

    protected static final NGLog L = NGLog.createNGLog(DefaultAcLogCache.class.getName());

    protected final IAcLogPersist mAcLogPersist;
    protected Executor mPersistExecutor;
    /**
     * Batch threshold, default 20; the list's initial capacity follows the value current when that
     * list is created.
     */
    protected int mCacheMaxCount = 20;
    protected List<AcLogItemBase> mCaches = new ArrayList<>(mCacheMaxCount);

    public DefaultAcLogCache(IAcLogPersist acLogPersist) {
        if (acLogPersist == null) {
            throw new IllegalArgumentException("acLogPersist null");
        }
        this.mAcLogPersist = acLogPersist;
    }

    /**
     * set persist executor
     *
     * @param executor thread executor
     */
    public synchronized void setExecutor(Executor executor) {
        mPersistExecutor = executor;
    }

    /**
     * set cache max count
     *
     * @param maxCount cache max count
     */
    public synchronized void setCacheMaxCount(int maxCount) {
        // Non-positive counts are ignored; lowering the limit to or below the current size flushes
        // at once.
        if (maxCount > 0) {
            mCacheMaxCount = maxCount;
            flushIfFull();
        }
    }

    @Override
    public synchronized void addCache(AcLogItemBase acLogItem) {
        mCaches.add(acLogItem);
        flushIfFull();

    }

    /**
     * Called with the lock held, so without an executor persistence runs on the caller's thread
     * under that lock. With the default limit of 20, the 20th addCache triggers it.
     */
    private void flushIfFull() {
        if (mCaches.size() >= mCacheMaxCount) {
            final List<AcLogItemBase> tempCaches = takeCaches();
            if (null != tempCaches && !tempCaches.isEmpty()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        persistLogs(tempCaches);
                    }
                };
                if (mPersistExecutor == null) {
                    runnable.run();
                } else {
                    mPersistExecutor.execute(runnable);
                }
            }
        }
    }

    @Override
    public synchronized void flush() {
        final List<AcLogItemBase> tempCaches = takeCaches();
        if (null != tempCaches && !tempCaches.isEmpty()) {
            persistLogs(tempCaches);
            L.d("aclog#cache#flush size " + tempCaches.size());
        }
    }

    private void persistLogs(List<AcLogItemBase> logList) {

        if (mAcLogPersist != null) {
            // Groups content by priority so each priority costs one persist call: items with
            // priorities 1, 2, 1 give one call with two strings for 1 and one call with one string
            // for 2.
            Map<Integer, List<String>> priority2dataList = new HashMap<>();
            for (AcLogItemBase logItem : logList) {
                String data = logItem.buildUploadContent();
                int priority = logItem.getPriority();
                List<String> dataList = priority2dataList.get(priority);
                if (null == dataList) {
                    dataList = new ArrayList<>();
                    priority2dataList.put(priority, dataList);
                }
                dataList.add(data);
            }

            for (Map.Entry<Integer, List<String>> entry : priority2dataList.entrySet()) {
                mAcLogPersist.add(System.currentTimeMillis(), entry.getKey(), entry.getValue());
            }
        }
    }

    private List<AcLogItemBase> takeCaches() {
        synchronized (this) {
            List<AcLogItemBase> list;
            // Returns null when empty; otherwise the current list is handed to the caller and
            // replaced, so later addCache calls fill a fresh list while the taken one is
            // persisted.
            if (mCaches.size() == 0) {
                list = null;
            } else {
                list = mCaches;
                mCaches = new ArrayList<>(mCacheMaxCount);
            }
            return list;
        }
    }

}
