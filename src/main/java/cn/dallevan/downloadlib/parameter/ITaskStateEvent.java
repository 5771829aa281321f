package cn.dallevan.downloadlib.parameter;

/**
 * State events of a download task. They are delivered one after another on the library's event
 * thread, never on the caller's thread.
 */
public interface ITaskStateEvent {

    /** The connection failed; the task tries again (the times-th time) after seconds. */
    void onRetry(int times, int seconds);

    /** The server told the file length; current is what is already saved. */
    void onReceiveFileLength(long current, long total);

    /** time: milliseconds since the task started. */
    void onProgressUpdate(long downloaded, long length, long time);

    void onPrepare();

    void onPause();

    void onError(long downloaded, Throwable err, int httpCode);

    void onComplete(long downloaded, long length, long seconds);
}
