/*
 * Keeps daily counters for log uploads: requests, successes, failures, discarded entries, request
 * time, stored size and stored records. Each counter lives in an int field and is also copied into
 * statsMap, which is written as JSON to Prefs.store on a background IO task under the key
 * currentDate. restore() reads today's record back into the map and the fields. If there is no
 * record for today, it passes the stored JSON of each of the seven previous days to a listener and
 * then deletes it. Call restore before the first increment, because each increment's save replaces
 * today's record with whatever the map holds at that moment.
 */
package cn.melbenex.sdk.device;

import android.text.TextUtils;

import cn.dallevan.base.utils.GsonUtil;
import cn.melbenex.library.thread.TaskExecutor;
import cn.melbenex.library.thread.task.NGRunnable;
import cn.melbenex.library.thread.task.NGRunnableEnum;
import cn.melbenex.library.thread.task.NGRunnablePriority;
import cn.melbenex.sdk.utils.pref.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据统计上传模块
 *
 */
public class RequestStats {

    /**
     * These keys name the entries of statsMap and therefore the fields of the JSON record stored
     * for each day.
     */
    private static final String requestCountKey = "requestCount";
    private static final String requestSuccessKey = "requestSuccess";
    private static final String requestFailureKey = "requestFailure";
    private static final String discardKey = "discard";
    private static final String requestTimeKey = "requestTime";
    private static final String storeSizeKey = "storeSize";
    private static final String storeRecordKey = "storeRecord";

    /**
     * 当天的日期： 形如 yyyyMMdd
     */
    private String currentDate = "";

    /**
     * 日志上传请求次数
     */
    private int requestCount = 0;

    /**
     * 日志上传请求成功次数
     */
    private int successCount = 0;

    /**
     * 日志上传请求失败次数
     */
    private int failureCount = 0;

    /**
     * 丢弃的条数
     */
    private int discardCount = 0;

    /**
     * 请求累计时间
     */
    private int requestTime = 0;

    /**
     * 存储累计大小
     */
    private int storeSize = 0;

    /**
     * 存储条数
     */
    private int storeRecord = 0;

    /**
     * 请求成功比例
     */
    private float ratio = 0f;

    /**
     * Mirrors the counter fields so that saveStats can serialize every counter in one call;
     * restore fills it from storage.
     */
    ConcurrentHashMap<String, Integer> statsMap = new ConcurrentHashMap<>();


    /**
     * The holder class creates the shared instance on the first call to getInstance, not when
     * RequestStats is loaded.
     */
    private static class SingletonHolder {
        static RequestStats instance = new RequestStats();
    }
    public static RequestStats getInstance() {
        return SingletonHolder.instance;
    }

    public RequestStats() {
        Date now = new Date();
        // The date is fixed when the object is built, as eight digits for year, month and day, so
        // a process that runs past midnight keeps reading and writing the key of the day it was
        // built.
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        currentDate = sdf.format(now);
    }

    /**
     * 恢复当天的统计信息；当天没有记录时，把前7天的记录交给listener
     *
     */
    public void restore(DataReadyListener listener) {
            String storeData = Prefs.store.getString(currentDate, "");
            // An empty string means no record exists for today, so the counters stay at zero and
            // only older days are handed to the listener.
            if(TextUtils.isEmpty(storeData)) {
                if(listener!=null) {

                    // cal.add(Calendar.DATE, i - 8) gives offsets from -7 for i = 1 up to -1 for i
                    // = 7, so the days are reported oldest first and today is left out.
                    for (int i = 1; i <= 7; i++) {
                        // The offsets count from the clock at call time, not from currentDate, so
                        // the two can differ when the process has crossed midnight.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, i - 8);

                        Date date = cal.getTime();
                        String formatDate = new SimpleDateFormat("yyyyMMdd").format(date);

                        String  store= Prefs.store.getString(formatDate, "");

                        if (!TextUtils.isEmpty(store)) {
                            listener.onDataReady(store);
                            // Each past record is deleted once it is delivered, so it reaches a
                            // listener only once.
                            Prefs.store.remove(formatDate); // 读过就要删除！
                        }
                    }

                }
                return;
            }

            // 通过指定Type.这里Type需要是ConcurrentHashMap。而类型还是String和Integer
            ConcurrentHashMap<String, Integer> json2map = new Gson().fromJson(storeData, new TypeToken<ConcurrentHashMap<String, Integer>>() {}.getType());

            // A stored "null" or "{}" leaves the counters and the map unchanged.
            if(json2map==null || json2map.isEmpty()) {
                return;
            }
            // putAll merges rather than replaces, so a key already in memory but missing from the
            // stored record keeps its value.
            statsMap.putAll(json2map);

            // 然后statsMap中恢复到类变量里面
            Integer value = statsMap.get(requestCountKey);
            // A key that is absent from the record leaves its field at its current value; the same
            // check repeats for each counter below.
            if (value != null) {
            requestCount = value;
            }

            value = statsMap.get(requestSuccessKey);
            if (value != null) {
            successCount = value;
            }

            value = statsMap.get(requestFailureKey);
            if (value != null) {
            failureCount = value;
            }

            value = statsMap.get(discardKey);
            if (value != null) {
            discardCount = value;
            }

            value = statsMap.get(requestTimeKey);
            if (value != null) {
            requestTime = value;
            }

            value = statsMap.get(storeSizeKey);
            if (value != null) {
            storeSize = value;
            }

            value = statsMap.get(storeRecordKey);
            if (value != null) {
            storeRecord = value;
            }
    }

    /**
     * 异步更新到存储。
     */
    private void saveStats() {
        // Every change queues its own write. The task serializes the map when it runs, not when it
        // is queued, so several quick increments can each write the same latest state.
        TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.IO, NGRunnablePriority.NORMAL) {
            @Override
            public void run() {
                String stat = GsonUtil.gson().toJson(statsMap);
                Prefs.store.putString(currentDate, stat);
            }
        });
    }

    /**
     * 日志请求次数
     */
    public void  incrementRequestCount() {
            ++requestCount;
            statsMap.put(requestCountKey, requestCount);
            saveStats();
    }

    /**
     * 日志请求成功
     */
    public void  incrementRequestSuccess() {
            ++successCount;
            statsMap.put(requestSuccessKey, successCount);
            saveStats();

    }

    /**
     * 日志请求失败
     */
    public void  incrementRequestFailure() {
            ++failureCount;
            statsMap.put(requestFailureKey, failureCount);
            saveStats();
    }

    /**
     * 丢弃的条数
     * @param count 增加的条数
     */
    public void  addDiscard(int count) {
            // The count is added as given and the running total goes into the map under discardKey
            // before the save.
            discardCount += count;
            statsMap.put(discardKey, discardCount);
            saveStats();
    }
    /**
     * 请求耗时
     * @param count 增加的请求耗时
     */
    @Deprecated
    public void  addRequestTime(int count) {
        requestTime += count;
        statsMap.put(requestTimeKey, requestTime);
        saveStats();
    }
    /**
     * 存储的大小
     * @param count 增加的大小
     */
    public void  addStoreSize(int count) {
        storeSize += count;
        statsMap.put(storeSizeKey, storeSize);
        saveStats();
    }
    /**
     * 存储的条数
     * @param increment 增加的存储条数
     */
    public void addStoreRecord(int increment) {
        // The total is kept in memory and in the map, so it persists only through today's JSON
        // record.
        storeRecord += increment;
        statsMap.put(storeRecordKey, storeRecord);
        saveStats();
    }
}
