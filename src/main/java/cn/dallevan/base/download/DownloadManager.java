/*
 * Wraps the download library's singleton in a process-wide singleton that turns the library's
 * integer error codes into log lines and boolean results. init must run first to register the app
 * with the library. createTask then yields the task id that the start, stop, release, reset and
 * stat methods take. Failures are reported by return value and logging rather than thrown, and
 * getTaskStat also reports a success or failure statistic.
 */
package cn.dallevan.base.download;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.downloadlib.IUCDownloadManager;
import cn.dallevan.downloadlib.UCDownloadManager;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private static DownloadManager instance = null;
    private String tag;

    private DownloadManager(){
        this.tag = getClass().getSimpleName();
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized DownloadManager getInstance(){
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    // 初始化NG
    public void init(String ngVersion) {
        LogHelper.d("NGDownloadManager is init");
        IUCDownloadManager ucDownloadManager = UCDownloadManager.getInstance();
        InitParam initParam = new InitParam();
        initParam.mAppKey = "YOUR_APP_KEY";
        initParam.mAppName = "dallevan";
        initParam.mAppVersion = "3.7.5";
        initParam.mPartnerId = "0";
        int errCode = ucDownloadManager.init(AppContextHelper.appContext(), initParam);
        if (errCode != Constant.ErrorCode.OK) {
            LogHelper.d(tag, "init is error:" + errCode);
        }
    }

    public long createTask(TaskParam taskParam, String url) {
        LogHelper.d(tag, "taskParam:" + taskParam.toString());
        // 用于接收创建的任务ID
        GetTaskId result = new GetTaskId();
        // The library writes the new id into result instead of returning it. A non-empty url is
        // then registered as an HTTPS server resource on that id, and an empty or null url adds
        // none.
        int errorCode = UCDownloadManager.getInstance().createTask(taskParam, result);
        if (!StringUtil.isEmpty(url)){
            ServerResourceParam ucResourceParam = new ServerResourceParam();
            ucResourceParam.mUrl = url;
            ucResourceParam.mResType = Constant.ResourceType.RES_TYPE_HTTPS;
            UCDownloadManager.getInstance().addServerResource(result.getTaskId(), ucResourceParam);
        }
        LogHelper.d(tag, "downloadTaskId:" + result.getTaskId());
        if (errorCode != Constant.ErrorCode.OK) {
            LogHelper.d(tag, "createTask is error:" + errorCode);
        }
        return result.getTaskId();
    }

    public boolean startTask(long taskId) {
        boolean taskResult = false;
        int errorCode = UCDownloadManager.getInstance().startTask(taskId);
        if (errorCode != Constant.ErrorCode.OK){
            LogHelper.d(tag, "startTask is error:" + errorCode);
            // 先停止任务，再重新启动一次
            if (errorCode == Constant.ErrorCode.TASK_RUNNING){
                stopTask(taskId);
                taskResult = UCDownloadManager.getInstance().startTask(taskId) == Constant.ErrorCode.OK;
            }
        }else {
            LogHelper.d(tag, "getTaskId:" + taskId);
            taskResult = true;
        }
        return taskResult;
    }

    /**
     * Returns true only when the library reports OK; otherwise the code and the task id are both
     * logged.
     */
    public boolean stopTask(long taskId){
        boolean taskResult = false;
        LogHelper.d(tag, "downloadTask is stop:" + taskId);
        int errorCode = UCDownloadManager.getInstance().stopTask(taskId);
        if (errorCode != Constant.ErrorCode.OK){
            LogHelper.d(tag, "stop is error:" + errorCode);
            LogHelper.d(tag, "【downloadTask】\n" + taskId);
        }else {
            taskResult = true;
        }
        return taskResult;
    }

    /**
     * Same pattern as stopTask, passing the id to the library's releaseTask.
     */
    public boolean releaseTask(long taskId){
        boolean taskResult = false;
        LogHelper.d(tag, "downloadTask is release:" + taskId);
        int errorCode = UCDownloadManager.getInstance().releaseTask(taskId);
        if (errorCode != Constant.ErrorCode.OK){
            LogHelper.d(tag, "release is error:" + errorCode);
            LogHelper.d(tag, "【downloadTask】\n" + taskId);
        }else {
            taskResult = true;
        }
        return taskResult;
    }

    /**
     * Same pattern with the library's resetTask; its log lines reuse the release wording.
     */
    public boolean resetTask(long taskId){
        boolean taskResult = false;
        LogHelper.d(tag, "downloadTask is release:" + taskId);
        int errorCode = UCDownloadManager.getInstance().resetTask(taskId);
        if (errorCode != Constant.ErrorCode.OK){
            LogHelper.d(tag, "release is error:" + errorCode);
            LogHelper.d(tag, "【downloadTask】\n" + taskId);
        }else {
            taskResult = true;
        }
        return taskResult;
    }

    /**
     * Fills statItems from the library and logs them, then reports DOWNLOAD_SUCCESS_NG_EXT. On OK
     * it is marked success with every stat item as an extra; otherwise it is marked fail with only
     * the error code as an extra. Returns true only on OK.
     */
    public boolean getTaskStat(long taskId){
        LogHelper.d(tag, "getTaskStat" +taskId);

        boolean taskResult = false;
        Map<String, String> statItems = new HashMap<String, String>();
        int errorCode = UCDownloadManager.getInstance().getTaskStat(taskId, statItems);

        LogHelper.d(tag, "下载组件统计："+statItems.toString());
        if (errorCode != Constant.ErrorCode.OK){
            LogHelper.d(tag, "getTaskStat is error:" + errorCode);
            LogHelper.d(tag, "【downloadTask】\n" + taskId);
            LogHelper.stat(BizStat.DOWNLOAD_SUCCESS_NG_EXT).markFail().putExtra("errorCode", ""+errorCode).reportStat();
        }else{
            LogHelper.stat(BizStat.DOWNLOAD_SUCCESS_NG_EXT).markSuccess().putAllExtras(statItems).reportStat();
            taskResult = true;
        }
        return taskResult;
    }
}
