package cn.dallevan.downloadlib.parameter;

/**
 * Out parameter of getTaskInfo.
 */
public class TaskInfo {
    // code of the last failure (a DownloadException code), 0 if none
    public int mErrorCode;
}
