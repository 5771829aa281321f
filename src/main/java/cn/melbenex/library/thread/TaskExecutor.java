package cn.melbenex.library.thread;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.library.thread.task.NGRunnable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for the library's tasks and delayed tasks, run in order. shutdown drops
 * what is still queued; the next task starts a new thread.
 */
public class TaskExecutor {

    private static final NGLog LOG = NGLog.createNGLog(TaskExecutor.class.getName());

    private static ScheduledExecutorService executor;

    private static synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NGTaskExecutor");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    public static void executeTask(NGRunnable task) {
        executor().execute(wrap(task));
    }

    public static void scheduleTask(long delayMillis, Runnable task) {
        executor().schedule(wrap(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // a failing task is logged and does not stop the thread
    public static Runnable wrap(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    LOG.e(t);
                }
            }
        };
    }
}
