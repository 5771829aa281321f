package cn.melbenex.library.aclog;

import android.text.TextUtils;

import cn.melbenex.library.log.NGLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * aclog sdk entrance
 *
 */
public class AcLog {

    /**
     * A week is 604,800,000 ms, which still fits in an int (max about 2,147,483,647). Four weeks,
     * at 2,419,200,000, would overflow.
     */
    public static final int TIME_SECOND_MILLIS = 1000;
    public static final int TIME_MINUTE_MILLIS = 60 * TIME_SECOND_MILLIS;
    public static final int TIME_HOUR_MILLIS = 60 * TIME_MINUTE_MILLIS;
    public static final int TIME_DAY_MILLIS = 24 * TIME_HOUR_MILLIS;
    public static final int TIME_WEEK_MILLIS = 7 * TIME_DAY_MILLIS;

    /**
     * These are bounds for the setters below. Both setters exclude the minimum, so 100 and 10
     * themselves are rejected.
     */
    private static final int MAX_PERSIST_LIMIT_COUNT = 10000;
    private static final int MIN_PERSIST_LIMIT_COUNT = 100;
    private static final int MAX_UPLOAD_LIMIT_COUNT = 100;
    private static final int MIN_UPLOAD_LIMIT_COUNT = 10;

    private static final NGLog logger = NGLog.createNGLog(AcLog.class.getName());
    //sdk version
    String sdkVersion = "1.0.0";
    // build version, format "yyMMddHHmmss"
    String buildVersion = String.valueOf(180321100155L);
    //same time group id for aclog ,for tracking user's behaviour.
    private long acGroupId = 0;
    //remove log when the log's saved time exceeds this;
    private long logExpiredTimeMillis = TIME_WEEK_MILLIS;//default:7 day
    //on persist, the log count limit passed to the persist layer;
    private int persistLogLimitCount = 10000;// default:10000;max:MAX_PERSIST_LIMIT_COUNT,min:MIN_PERSIST_LIMIT_COUNT
    //on upload,the maximum count of the user's log to upload every time.
    private int uploadLogOnceLimitCount = 40;// default:40;max:MAX_UPLOAD_LIMIT_COUNT,min:MIN_UPLOAD_LIMIT_COUNT
    private final IAcLogCache acLogCache;
    private final IAcLogPersist acLogPersist;
    private final IAcLogReport acLogReport;
    private final IAcLogAppender acLogAppender;
    //nested fragments parent,e.g fragmentName - parentfragmentName
    private Map<String, String> nestedFragments;
    //executor
    private Executor uploadExecutor;

    /**
     * Cache, persist and report are required. The appender may be null, and items then skip public
     * header params.
     */
    public AcLog(IAcLogCache acLogCache, IAcLogPersist acLogPersist, IAcLogReport acLogReport, IAcLogAppender acLogAppender) {
        if (acLogCache == null || acLogPersist == null || acLogReport == null) {
            throw new IllegalArgumentException("parameter error");
        }
        this.acLogCache = acLogCache;
        this.acLogPersist = acLogPersist;
        this.acLogReport = acLogReport;
        this.acLogAppender = acLogAppender;
    }

    /*==============================================client api =========================================*/

    /**
     * trigger remove log expires,
     */
    public void triggerRemoveExpires() {
        if (null != acLogPersist) {
            // Deletes logs saved before now minus the expiry. With the 7-day default, that is
            // anything older than 604,800,000 ms.
            acLogPersist.remove(System.currentTimeMillis() - logExpiredTimeMillis);
        }
    }

    /**
     * new , commit or upload a AcLogItem obj
     *
     * @param action action
     * @return AcLogItem Instance;
     */
    public AcLogItem newAcLogItem(String action) {
        return AcLogItem.create(this, action);
    }

    /**
     * trigger log persist.
     */
    public void triggerPersist() {
        long time = System.currentTimeMillis();
        try {
            // Failures are logged and swallowed, so triggering a persist never throws to the
            // caller.
            acLogCache.flush();
        } catch (Throwable e) {
            logger.e(e);
        }
        logger.d("aclog#persist#" +
                "triggerPersist complete" +
                " time:" + (System.currentTimeMillis() - time) +
                " pid:" + android.os.Process.myPid()
        );
    }


    public void setUploadAsyncExecutor(Executor executor) {
        uploadExecutor = executor;
    }

    /**
     * With no executor set, the runnable is dropped and never runs, so uploadAsync and item upload
     * do nothing.
     */
    void postAsync(Runnable r) {
        if (null != uploadExecutor) {
            uploadExecutor.execute(r);
        }
    }

    public void uploadAsync(final int priority) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AcLog.this.upload(priority);
            }
        });
    }

    public void upload(final int priority) {
        //auto limit aclog count before upload;
        acLogPersist.limitSize(persistLogLimitCount);
        final long uploadTimeStamp = System.currentTimeMillis();
        // Fetches at most uploadLogOnceLimitCount entries of the given priority. The keys identify
        // the rows to remove later.
        final Map<Integer, String> datas = acLogPersist.fetch(uploadTimeStamp, priority, uploadLogOnceLimitCount);
        if (null != datas && !datas.isEmpty()) {
            if (logger.isDebug()) {
                logger.d("aclog#upload#upload log count : \n" + datas.size());
            }
            acLogReport.upload(datas.values(), new IAcLogReportListener() {
                @Override
                public void onUploadFailed(Exception e) {
                    logger.e(e);
                }

                @Override
                public void onUploadSuccess() {
                    // Rows are removed only after a successful report. On failure they stay stored
                    // and are fetched again on the next upload.
                    acLogPersist.remove(datas.keySet());
                }
            });
        }
    }

    /**
     * set same time group id for aclog ,for tracking user's behaviour.
     *
     * @param timeStamp time stamp
     */
    public void setAcGroupId(long timeStamp) {
        acGroupId = timeStamp;
    }

    /**
     * get same time group id for aclog ,for tracking user's behaviour.
     *
     * @return acGroupId
     */
    public long getAcGroupId() {
        return acGroupId;
    }

    public IAcLogCache getAcLogCache() {
        return acLogCache;
    }

    public IAcLogPersist getAcLogPersist() {
        return acLogPersist;
    }

    public IAcLogReport getAcLogReport() {
        return acLogReport;
    }

    public IAcLogAppender getAcLogAppender() {
        return acLogAppender;
    }

    /**
     * add page view log
     *
     * @param pageAlias page alis
     */
    public void addPVLog(String pageAlias) {
        if (!TextUtils.isEmpty(pageAlias)) {
            // The page view is committed before the alias is pushed onto the path queue, so its
            // from fields come from the queue as it was before this page.
            newAcLogItem("pageview").addType(pageAlias).addLt().commit();
            AcLogPathQueue.getInstance().addFrom(pageAlias);
        }
    }

    /**
     * nested fragment; maps a nested fragment to its parent, a null parent removes the mapping
     *
     * @param nestedFragmentName name
     * @param parentFragmentName parentFragmentName
     */
    public void setNestFragment(String nestedFragmentName, String parentFragmentName) {

        // The map is created lazily, and access to it is not synchronized.
        if (null == nestedFragments) {
            nestedFragments = new HashMap<>();
        }

        if (null != parentFragmentName) {
            nestedFragments.put(nestedFragmentName, parentFragmentName);
        } else {
            nestedFragments.remove(nestedFragmentName);
        }
    }

    //get nested fragment's parent
    public String getNestFragment(String nestedFragmentName) {
        String res = null;
        if (null != nestedFragments) {
            res = nestedFragments.get(nestedFragmentName);
        }
        return res;
    }

    /**
     * @param expiredTimeMillis remove log when the log's saved time exceeds this;
     */
    public void setLogExpiredTimeMillis(long expiredTimeMillis) {
        //only accept values greater than 1 day;
        if (expiredTimeMillis > TIME_DAY_MILLIS) {
            logExpiredTimeMillis = expiredTimeMillis;
            triggerRemoveExpires();
        }
    }

    /**
     * set persist limit log count;
     *
     * @param limitCount the max log count in persist
     */
    public void setPersistLogLimitCount(int limitCount) {
        // The accepted range is 101 to 10000. A new limit trims storage immediately.
        if (MIN_PERSIST_LIMIT_COUNT < limitCount && limitCount <= MAX_PERSIST_LIMIT_COUNT) {
            persistLogLimitCount = limitCount;
            acLogPersist.limitSize(persistLogLimitCount);
        }
    }

    /**
     * on upload,the maximum count of the user's log to upload every time.
     *
     * @param limitCount update max count
     */
    public void setUploadLogOnceLimitCount(int limitCount) {
        // The accepted range is 11 to 100. It applies from the next upload.
        if (MIN_UPLOAD_LIMIT_COUNT < limitCount && limitCount <= MAX_UPLOAD_LIMIT_COUNT) {
            uploadLogOnceLimitCount = limitCount;
        }
    }

}
