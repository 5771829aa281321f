package cn.melbenex.library.aclog;

import cn.melbenex.library.log.NGLog;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T must be the subclass itself, as in AcLogItem extends AcLogItemBase<AcLogItem>. The (T) this
 * casts rely on it.
 */
public abstract class AcLogItemBase<T> {

    protected static final NGLog L = NGLog.createNGLog(AcLogItemBase.class.getName());
    /**
     * Filled by subclass static initializers and shared by all items. It is a plain HashSet.
     */
    protected static final HashSet<String> reservedWords = new HashSet<>(10);
    protected final Map<String, String> mNormalData = new ConcurrentHashMap<>();
    protected boolean mPersistWhenUploadFailed;
    protected AcLog mAcLog = null;

    public AcLogItemBase(AcLog acLog) {
        assert acLog != null;
        mAcLog = acLog;
    }

    /**
     * commit item to cache
     */
    public void commit() {
        // Public params are appended before the item is queued, so they reflect the commit time.
        beforeCommit();
        cacheItem();
    }

    private void cacheItem() {
        IAcLogCache acCache = mAcLog.getAcLogCache();
        if (null != acCache) {
            acCache.addCache(this);
        }
    }

    private void persistItem(String content) {
        IAcLogPersist persist = mAcLog.getAcLogPersist();
        if (null != persist) {
            persist.add(System.currentTimeMillis(), getPriority(), content);
        }
    }

    /**
     * issue the log immediately
     */
    public void upload() {
        // Params are appended on the calling thread, while sending happens on the AcLog executor.
        // Without an executor, nothing is sent.
        beforeCommit();
        mAcLog.postAsync(new Runnable() {
            @Override
            public void run() {
                AcLogItemBase.this.uploadItem();
            }
        });
    }

    private void uploadItem() {
        IAcLogReport report = mAcLog.getAcLogReport();
        if (null != report) {
            final String content = buildUploadContent();
            report.upload(content, new IAcLogReportListener() {
                @Override
                public void onUploadFailed(Exception e) {
                    L.e(e);
                    // A failed send either goes straight to storage stamped with the current time,
                    // or back to the cache to be persisted on a later flush.
                    if (mPersistWhenUploadFailed) {
                        persistItem(content);
                    } else {
                        cacheItem();
                    }
                }

                @Override
                public void onUploadSuccess() {

                }
            });
        }
    }

    /**
     * Add a pair of event data KV, String
     *
     * @param key   key
     * @param value value
     * @return T Instance
     */
    public T add(String key, String value) {
        // Reserved keys are dropped. The int and boolean overloads route through here, so subclass
        // overrides of add(key, value) apply to them too.
        return !isReservedKey(key) ? addDirectly(key, value) : (T) this;
    }

    /**
     * Add a pair of event data KV, int
     *
     * @param key   key
     * @param value value
     * @return T Instance
     */
    public T add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    /**
     * Add a pair of event data KV, boolean
     *
     * @param key    key
     * @param result value
     * @return T Instance
     */
    public T add(String key, boolean result) {
        // Booleans are stored as "1" or "0".
        return add(key, result ? 1 : 0);
    }

    /**
     * Adds event data in bulk
     *
     * @param kv map
     * @return T Instance
     */
    public T add(Map<String, String> kv) {
        if (null != kv) {
            for (Map.Entry<String, String> entry : kv.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /**
     * Persist the log when the upload fails, instead of putting it back into the cache
     *
     * @return T Instance
     */
    public T persistWhenUploadFailed() {
        mPersistWhenUploadFailed = true;
        return (T) this;
    }

    protected T addDirectly(String key, String value) {
        // Null becomes an empty string because mNormalData, a ConcurrentHashMap, rejects null
        // values.
        value = value == null ? "" : value;
        mNormalData.put(key, value);
        return (T) this;
    }

    protected abstract void appendPublicParams();

    protected void beforeCommit() {
        print();
        appendPublicParams();
        checkLength();
    }

    protected void print() {
    }

    protected void checkLength() {

    }

    protected boolean isReservedKey(String key) {
        return reservedWords.contains(key);
    }

    protected int getPriority() {
        return 2;
    }

    protected abstract String buildUploadContent();
}
