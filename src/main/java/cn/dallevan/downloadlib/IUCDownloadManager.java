package cn.dallevan.downloadlib;

import android.content.Context;

import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.util.Map;

/**
 * The download library. Every call returns a Constant.ErrorCode (10000 = OK).
 */
public interface IUCDownloadManager {

    int init(Context context, InitParam param);

    int createTask(TaskParam param, GetTaskId result);

    int addServerResource(long taskId, ServerResourceParam param);

    /** 10006: the task runs or its last run is still ending; stop it, then start again. */
    int startTask(long taskId);

    int stopTask(long taskId);

    int releaseTask(long taskId);

    /** Stops the task and deletes what it saved. */
    int resetTask(long taskId);

    int getTaskStat(long taskId, Map<String, String> statItems);

    int getTaskInfo(long taskId, TaskInfo info);
}
