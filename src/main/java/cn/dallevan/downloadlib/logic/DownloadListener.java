package cn.dallevan.downloadlib.logic;

/**
 * What a DownloadTask reports, each event with the task's id. UCDownloadManager turns these into
 * the caller's ITaskStateEvent calls.
 */
public interface DownloadListener {

    void onPrepare(long taskId);

    /** The server told the file length. */
    void onReceiveFileLength(long taskId, long length);

    void onProgress(long taskId, long downloaded, long length, long elapsedMillis);

    void onRetry(long taskId, int times, int delaySeconds);

    void onPause(long taskId);

    void onError(long taskId, long downloaded, Throwable error, int httpCode);

    void onComplete(long taskId, long downloaded, long length, long elapsedMillis);
}
