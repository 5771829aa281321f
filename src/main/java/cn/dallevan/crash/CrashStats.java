package cn.dallevan.crash;

import android.os.SystemClock;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;

/**
 * 崩溃 sdk 相关统计，通过 LogHelper 的业务统计上报（BizStat.CRASH_* 统计点）
 */
public class CrashStats {

    private static long initStartTime;

    /**
     * 记录 crash sdk 开始初始化的时间, reportInitResult 时上报耗时
     */
    public static void init() {
        initStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * 初始化结果 : "success" / "failed"
     */
    public static void reportInitResult(String result) {
        LogHelper.StatRecord record = LogHelper.stat(BizStat.CRASH_SDK_INIT)
                .putExtra("result", result)
                .putExtra("cost", String.valueOf(SystemClock.elapsedRealtime() - initStartTime));
        if ("success".equals(result)) {
            record.markSuccess();
        } else {
            record.markFail();
        }
        record.reportStat();
    }

    /**
     * 产生崩溃文件
     *
     * @param flag     崩溃类型, 如 "java"
     * @param fileName 崩溃文件名
     */
    public static void reportLogGenerated(String flag, String fileName) {
        LogHelper.stat(BizStat.CRASH_LOG_GENERATED).putExtra("flag", flag).putExtra("file", fileName).reportStat();
    }

    /**
     * 崩溃源头 : "dallevan" / "gameSdk" / "game"
     */
    public static void reportCrashOrigin(String origin, int count) {
        LogHelper.stat(BizStat.CRASH_ORIGIN).putExtra("origin", origin).putExtra("count", String.valueOf(count)).reportStat();
    }

    /**
     * 上次进程退出类型 : 100 正常退出, 101 非正常退出, 102~106 非正常退出的细分
     */
    public static void reportExitStat(int exitStat) {
        LogHelper.StatRecord record = LogHelper.stat(BizStat.CRASH_EXIT).setResCode(exitStat);
        if (exitStat == 100) {
            record.markSuccess();
        } else {
            record.markFail();
        }
        record.reportStat();
    }

    /**
     * anr 数
     */
    public static void reportAnrCount(int count) {
        LogHelper.stat(BizStat.CRASH_COUNT).putExtra("type", "anr").putExtra("count", String.valueOf(count)).reportStat();
    }

    /**
     * 崩溃数
     *
     * @param state "crash_fg" 前台 / "crash_bg" 后台
     * @param type  "java" / "native" / "unexp"
     */
    public static void reportCrashCount(String state, String type, int count) {
        LogHelper.stat(BizStat.CRASH_COUNT).putExtra("state", state).putExtra("type", type)
                .putExtra("count", String.valueOf(count)).reportStat();
    }

    /**
     * 前台崩溃总数
     */
    public static void reportForegroundCrashCount(int count) {
        LogHelper.stat(BizStat.CRASH_COUNT).putExtra("state", "crash_fg").putExtra("type", "all")
                .putExtra("count", String.valueOf(count)).reportStat();
    }

    /**
     * crash sdk 给出的原始统计项
     *
     * @param key   统计项 (crash sdk 的 key)
     * @param count 次数
     */
    public static void reportCrashStat(int key, int count) {
        LogHelper.stat(BizStat.CRASH_STAT).setResCode(key).putExtra("count", String.valueOf(count)).reportStat();
    }
}
