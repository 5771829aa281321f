/*
 * Registers tasks under increasing numeric ids and forwards caller calls to the matching
 * DownloadTask, turning each result into an error code. The expected order is init, then
 * createTask, then addServerResource, then startTask. Only createTask checks init, but since tasks
 * exist only after it, the other calls fail with TASK_NOT_FOUND before init. Each DownloadTask
 * reports through one shared listener on its worker threads. The listener looks up the task's
 * entry and queues a closure on the event thread, so callbacks never run on worker threads and
 * arrive in the order they were queued.
 */
package cn.dallevan.downloadlib;

import android.content.Context;

import cn.dallevan.downloadlib.logic.DownloadConfig;
import cn.dallevan.downloadlib.logic.DownloadListener;
import cn.dallevan.downloadlib.logic.DownloadTask;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry of the download library: keeps the tasks by id and passes their events to each task's
 * ITaskStateEvent, one after another on its own event thread.
 */
public class UCDownloadManager implements IUCDownloadManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static UCDownloadManager instance;

    /**
     * Guarded by this object's monitor; every read and write goes through a synchronized method or
     * block.
     */
    private final Map<Long, Entry> tasks = new HashMap<>();
    /**
     * A single thread runs queued events strictly one after another; as a daemon it does not keep
     * the process alive.
     */
    private final ExecutorService eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download-event");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Ids start at 1 and only grow, so a released id is never handed out again and later calls
     * with it return TASK_NOT_FOUND.
     */
    private long nextTaskId = 1;
    private boolean inited;

    /**
     * Pairs a task with the callback from its TaskParam; a null callback means post drops that
     * task's events.
     */
    private static class Entry {
        final DownloadTask task;
        final ITaskStateEvent event;

        Entry(DownloadTask task, ITaskStateEvent event) {
            this.task = task;
            this.event = event;
        }
    }

    private UCDownloadManager() {
    }

    public static synchronized IUCDownloadManager getInstance() {
        if (instance == null) {
            instance = new UCDownloadManager();
        }
        return instance;
    }

    @Override
    public synchronized int init(Context context, InitParam param) {
        if (context == null || param == null) {
            return Constant.ErrorCode.INVALID_PARAM;
        }
        // Gives a User-Agent such as "Player/1.2" for name "Player" and version "1.2";
        // DownloadConfig is shared, so this applies to every task.
        DownloadConfig.getInstance().setUserAgent(param.mAppName + "/" + param.mAppVersion);
        inited = true;
        return Constant.ErrorCode.OK;
    }

    @Override
    public synchronized int createTask(TaskParam param, GetTaskId result) {
        if (!inited) {
            return Constant.ErrorCode.NOT_INITED;
        }
        if (param == null || param.mFilePath == null || param.mFilePath.length() == 0) {
            return Constant.ErrorCode.INVALID_PARAM;
        }
        // Post-increment: the first task gets 1 and the counter moves to 2.
        long taskId = nextTaskId++;
        // The DownloadTask constructor deletes any existing file at the path unless the mode is
        // CONTINUE_TASK.
        tasks.put(taskId, new Entry(new DownloadTask(taskId, param.mFilePath, param.mCreateTaskMode, listener), param.mTaskStateEvent));
        result.setTaskId(taskId);
        return Constant.ErrorCode.OK;
    }

    @Override
    public int addServerResource(long taskId, ServerResourceParam param) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // Only the HTTPS resource type is accepted. The first resource becomes the task's URL, and
        // later ones become the mirror of that URL's host.
        if (param == null || param.mResType != Constant.ResourceType.RES_TYPE_HTTPS) {
            return Constant.ErrorCode.INVALID_PARAM;
        }
        try {
            entry.task.addResource(new URL(param.mUrl));
        } catch (MalformedURLException e) {
            return Constant.ErrorCode.INVALID_PARAM;
        }
        return Constant.ErrorCode.OK;
    }

    @Override
    public int startTask(long taskId) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // Without a URL the probe has nothing to fetch, so start is refused.
        if (!entry.task.hasResource()) {
            return Constant.ErrorCode.INVALID_PARAM;
        }
        // start returns false while a run is active or the work of its last run is still in
        // flight.
        return entry.task.start() ? Constant.ErrorCode.OK : Constant.ErrorCode.TASK_RUNNING;
    }

    @Override
    public int stopTask(long taskId) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // Blocks the caller for up to three seconds while the run's work ends; runs outside the
        // manager lock, so other tasks are not held up.
        entry.task.stop();
        return Constant.ErrorCode.OK;
    }

    @Override
    public int releaseTask(long taskId) {
        Entry entry;
        // The entry is removed under the lock, but release, which stops and may wait, runs outside
        // it.
        synchronized (this) {
            entry = tasks.remove(taskId);
        }
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        entry.task.release();
        return Constant.ErrorCode.OK;
    }

    @Override
    public int resetTask(long taskId) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // The task stays registered, so a later startTask begins again from byte 0.
        entry.task.reset();
        return Constant.ErrorCode.OK;
    }

    @Override
    public int getTaskStat(long taskId, Map<String, String> statItems) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // Adds the recorded values as strings to the caller's map without clearing keys already in
        // it.
        entry.task.copyStats(statItems);
        return Constant.ErrorCode.OK;
    }

    @Override
    public int getTaskInfo(long taskId, TaskInfo info) {
        Entry entry = find(taskId);
        if (entry == null) {
            return Constant.ErrorCode.TASK_NOT_FOUND;
        }
        // Only the error code is filled in: 0 after a start or reset, otherwise the code of the
        // last failure, e.g. 308 for an IO failure.
        info.mErrorCode = entry.task.getErrorCode();
        return Constant.ErrorCode.OK;
    }

    /**
     * Callers use the entry outside the lock, so a concurrent releaseTask can remove it while they
     * still hold it.
     */
    private synchronized Entry find(long taskId) {
        return tasks.get(taskId);
    }

    /** Hands an event of the task to its ITaskStateEvent on the event thread. */
    private void post(long taskId, final EventCall call) {
        // Events of a task released before they are raised are dropped here.
        Entry entry = find(taskId);
        if (entry == null || entry.event == null) {
            return;
        }
        final ITaskStateEvent event = entry.event;
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                call.deliver(event);
            }
        });
    }

    private interface EventCall {
        void deliver(ITaskStateEvent event);
    }

    /**
     * Called on the task's worker threads; each method only queues work, so workers never wait on
     * caller code.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onPrepare(long taskId) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onPrepare();
                }
            });
        }

        @Override
        public void onReceiveFileLength(long taskId, final long length) {
            // the engine tells (task, length), the caller wants (saved so far, length)
            Entry entry = find(taskId);
            // The saved length is read when the event is raised, not when it is delivered.
            final long downloaded = entry == null ? 0 : entry.task.getDownloadedLength();
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onReceiveFileLength(downloaded, length);
                }
            });
        }

        @Override
        public void onProgress(long taskId, final long downloaded, final long length, final long elapsedMillis) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onProgressUpdate(downloaded, length, elapsedMillis);
                }
            });
        }

        @Override
        public void onRetry(long taskId, final int times, final int delaySeconds) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onRetry(times, delaySeconds);
                }
            });
        }

        @Override
        public void onPause(long taskId) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onPause();
                }
            });
        }

        @Override
        public void onError(long taskId, final long downloaded, final Throwable error, final int httpCode) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    event.onError(downloaded, error, httpCode);
                }
            });
        }

        @Override
        public void onComplete(long taskId, final long downloaded, final long length, final long elapsedMillis) {
            post(taskId, new EventCall() {
                public void deliver(ITaskStateEvent event) {
                    // Integer division: 2999 ms is reported as 2 seconds, while onProgressUpdate
                    // gets milliseconds.
                    event.onComplete(downloaded, length, elapsedMillis / 1000);
                }
            });
        }
    };
}
