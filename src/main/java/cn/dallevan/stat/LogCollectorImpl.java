/*
 * Collects stat and error events, turns each into a log model and commits it to the Bootstrap log
 * pipeline under one fixed action name, with the numeric log type attached. Every public entry
 * point builds a model and passes it to dispatchLog, which checks the type, then writeLog commits
 * it. init must run before logging; exit stops, flushes and releases the pipeline.
 */
package cn.dallevan.stat;

import android.content.Context;

import cn.dallevan.stat.aclog.Bootstrap;
import cn.dallevan.stat.model.CommonLog;
import cn.dallevan.stat.model.ErrorLog;
import cn.dallevan.stat.model.StatLog;
import cn.dallevan.base.log.ILogCollector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.Check;

import java.util.Map;

public class LogCollectorImpl implements ILogCollector {

    /**
     * Holder idiom: the JVM builds the instance when this nested class is first loaded by
     * getInstance, so creation is thread-safe without locking.
     */
    private static class InstanceHolder{
        private static LogCollectorImpl instance = new LogCollectorImpl();
    }

    public static LogCollectorImpl getInstance(){
        return InstanceHolder.instance;
    }

    private LogCollectorImpl(){

    }

    public void init(Context context) {
        Bootstrap.init(context);
    }

    /**
     * Returns true only when the log is non-null and its code maps to a stat, error or crash type.
     * Any other known type trips Check.d and returns false without writing.
     */
    private boolean dispatchLog(CommonLog log, boolean cache){
        boolean result = false;
        if(log != null){
            LogType logType = LogType.getEnum(log.logType);
            if(logType != null){
                switch (logType){
                    case STAT_LOG:
                    case ERROR_LOG:
                    case CRASH_LOG:
                        writeLog(log, cache);
                        result = true;
                        break;
                    default:
                        Check.d(false, "Invalid log type:" + logType);
                        break;
                }
            }

        }
        return result;
    }

    private void writeLog(CommonLog log, boolean cache){
        try{
            LogType logType = LogType.getEnum(log.logType);
            // Device constants are stripped before the commit so each stored line keeps only
            // per-event params; the upload path puts them back with putConstants after parsing.
            log.removeConstants();
            // The cached and live variants differ only in whether addLt runs before commit.
            if(cache){
                Bootstrap.newLog("dallevan_old_stat_action").addType(Integer.toString(logType.getCode())).add(log.getParams()).commit();
            }else{
                Bootstrap.newLog("dallevan_old_stat_action").addType(Integer.toString(logType.getCode())).add(log.getParams()).addLt().commit();
            }
        }catch (Throwable ex){
            // Failures while building or committing are only logged as warnings, and the event is
            // dropped.
            LogHelper.w(ex.getMessage());
        }
    }

    @Override
    public void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
        dispatchLog(StatLog.create(bizRespCode, bizType, bizResult, bizId, ext), false);
    }

    @Override
    public void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
        dispatchLog(StatLog.create(bizRespCode, bizType, bizResult, bizId, ext), true);
    }

    @Override
    public void error(String content, String clazz, String method) {
        dispatchLog(ErrorLog.createError(LogType.ERROR_LOG.getCode(), content, clazz, method), false);
    }

    @Deprecated
    @Override
    public void crash(String content, String clazz, String method) {
        // Builds the same model as error, with the error type code, so crash reports reach the
        // pipeline as error logs.
        dispatchLog(ErrorLog.createError(LogType.ERROR_LOG.getCode(), content, clazz, method), false);
    }

    @Override
    public void exit() {
        Bootstrap.stop();
        Bootstrap.flush(0);
        Bootstrap.release();
    }

}
