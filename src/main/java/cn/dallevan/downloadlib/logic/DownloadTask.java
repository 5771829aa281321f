package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.parameter.Constant;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One download: the file at savePath fetched from url. start() submits HttpHeadTask, which probes
 * the server and hands over to StreamDownloadTask (whole body, 200) or RangeDownloadTask (from the
 * saved length, 206). Every state change goes to the listener with the task id.
 *
 * Each start or stop opens a new generation: work submitted under an older one is dropped, and a
 * task starts again only once the work of its last run has ended.
 */
public class DownloadTask {
    static final DownloadLogger logger = new DownloadLogger();

    private static final int MAX_RETRY = 3;
    private static final long STOP_WAIT_MS = 3000L;

    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    final long taskId;
    final String taskKey;
    final String savePath;
    final int createMode;
    final DownloadListener listener;
    final DownloadStats stats = DownloadStats.getInstance();
    final DownloadProgress progress = new DownloadProgress();

    volatile URL url;
    // the host name of the URL as given; sent as Host when the URL holds an IP
    volatile String host;
    volatile URL mirrorUrl;
    volatile boolean useRange = true;
    volatile long contentLength;
    volatile boolean waitingFirstByte;
    volatile int lastResponseCode;
    ArrayList<Worker> workers;

    private final List<Worker> liveWorkers = new ArrayList<>();
    private volatile boolean running;
    private int generation;
    private int inFlight;
    private int retryCount;
    private volatile int errorCode;
    private int lastPercent = -1;

    public DownloadTask(long taskId, String savePath, int createMode, DownloadListener listener) {
        this.taskId = taskId;
        this.taskKey = String.valueOf(taskId);
        this.savePath = savePath;
        this.createMode = createMode;
        this.listener = listener;
        if (createMode != Constant.CreateTaskMode.CONTINUE_TASK) {
            new File(savePath).delete();
        }
    }

    /** The first resource is the task's URL, a later one the mirror of that URL's host. */
    public synchronized void addResource(URL resource) {
        if (url == null) {
            url = resource;
            host = resource.getHost();
        } else {
            DownloadConfig.getInstance().setMirror(url, resource);
        }
    }

    public boolean hasResource() {
        return url != null;
    }

    /** False while the task runs or the work of its last run has not ended yet. */
    public boolean start() {
        synchronized (this) {
            if (running || inFlight > 0) {
                return false;
            }
            running = true;
            generation++;
            retryCount = 0;
            errorCode = 0;
            lastPercent = -1;
            useRange = true;
            waitingFirstByte = true;
            liveWorkers.clear();
            // resume from what is saved
            File file = new File(savePath);
            progress.setDownloadedLength(file.isFile() ? file.length() : 0L);
            if (mirrorUrl == null) {
                mirrorUrl = DownloadConfig.getInstance().getMirrorUrl(url);
            }
        }
        stats.begin(taskKey);
        logger.debug("Download#DownloadTask - start from " + progress.getDownloadedLength());
        listener.onPrepare(taskId);
        submit(new HttpHeadTask(this));
        return true;
    }

    /** Stops the run, closes its connections and waits a little for its work to end. */
    public void stop() {
        List<Worker> toClose = null;
        synchronized (this) {
            if (running) {
                running = false;
                generation++;
                toClose = new ArrayList<>(liveWorkers);
            }
        }
        if (toClose != null) {
            for (Worker worker : toClose) {
                worker.running = false;
                if (worker.future != null) {
                    worker.future.cancel(false);
                }
                worker.disconnect();
            }
        }
        awaitIdle();
        if (toClose != null) {
            listener.onPause(taskId);
        }
    }

    /** Stops the task and drops what it saved, so the next start begins at 0. */
    public void reset() {
        stop();
        new File(savePath).delete();
        progress.reset();
        errorCode = 0;
    }

    public void release() {
        stop();
        stats.remove(taskKey);
    }

    public long getDownloadedLength() {
        return progress.getDownloadedLength();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void copyStats(Map<String, String> out) {
        stats.copyTo(taskKey, out);
    }

    private synchronized void awaitIdle() {
        long deadline = System.currentTimeMillis() + STOP_WAIT_MS;
        long left;
        while (inFlight > 0 && (left = deadline - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    Future<?> submit(Runnable runnable) {
        return schedule(runnable, 0);
    }

    private Future<?> schedule(final Runnable runnable, long delaySeconds) {
        final int gen;
        synchronized (this) {
            gen = generation;
        }
        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadTask.this) {
                    if (gen != generation) {
                        return;
                    }
                    inFlight++;
                }
                try {
                    runnable.run();
                } finally {
                    synchronized (DownloadTask.this) {
                        inFlight--;
                        DownloadTask.this.notifyAll();
                    }
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    boolean isRunning() {
        return running;
    }

    void setContentLength(long length) {
        contentLength = length;
        stats.record(taskKey, "ContentLength", length, false);
    }

    void setUseRange(boolean useRange) {
        this.useRange = useRange;
    }

    void initProgress(long downloaded) {
        progress.setDownloadedLength(downloaded);
        lastPercent = -1;
    }

    /** Whether the block continues the saved data. */
    boolean acceptData(long offset, long written, byte[] bytes) {
        return offset == progress.getDownloadedLength();
    }

    void onProgress(int bytes) {
        if (!running) {
            return;
        }
        stats.record(taskKey, "DownloadBytes", bytes, true);
        long downloaded = progress.getDownloadedLength();
        long total = progress.getTotalLength();
        int percent = total > 0 ? (int) (100 * downloaded / total) : 0;
        // one report per percent
        if (percent != lastPercent) {
            lastPercent = percent;
            listener.onProgress(taskId, downloaded, total, stats.elapsed(taskKey));
        }
    }

    /** A worker left without finishing. If the task still runs, its data was refused: the run fails. */
    void onStopped() {
        logger.debug("Download#DownloadTask - worker stopped at " + progress.getDownloadedLength());
        if (running) {
            fail(new DownloadException(300, "data does not continue the saved file"), lastResponseCode);
        }
    }

    void onComplete() {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            generation++;
        }
        long elapsed = stats.elapsed(taskKey);
        stats.record(taskKey, "DownloadDuration", elapsed, false);
        listener.onComplete(taskId, progress.getDownloadedLength(), progress.getTotalLength(), elapsed);
    }

    void onError(Throwable error) {
        fail(error, lastResponseCode);
    }

    void notifyFailure(Exception error, int httpCode) {
        fail(error, httpCode);
    }

    private void fail(Throwable error, int httpCode) {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            generation++;
            lastResponseCode = httpCode;
            if (error instanceof DownloadException) {
                errorCode = ((DownloadException) error).getCode();
            } else {
                errorCode = error instanceof IOException ? 308 : 300;
            }
        }
        stats.record(taskKey, "ErrorCode", errorCode, false);
        listener.onError(taskId, progress.getDownloadedLength(), error, httpCode);
    }

    /**
     * A connection failure is tried again after a growing pause, up to MAX_RETRY times, then on
     * the mirror if there is one. False if the task gives up (or no longer runs).
     */
    boolean retryIfPossible(Exception e) {
        if (!(e instanceof IOException)) {
            return false;
        }
        int times;
        synchronized (this) {
            if (!running) {
                return false;
            }
            if (retryCount >= MAX_RETRY) {
                if (mirrorUrl == null || mirrorUrl.equals(url)) {
                    return false;
                }
                logger.debug("Download#DownloadTask - switching to mirror: " + mirrorUrl);
                url = mirrorUrl;
                retryCount = 0;
            }
            times = ++retryCount;
        }
        int delaySeconds = times * 2;
        stats.record(taskKey, "RetryCount", 1L, true);
        listener.onRetry(taskId, times, delaySeconds);
        schedule(new HttpHeadTask(this), delaySeconds);
        return true;
    }

    /** Runs the probe again, the data counted from offset. */
    void restart(long offset) {
        if (!running) {
            return;
        }
        initProgress(offset);
        submit(new HttpHeadTask(this));
    }

    /** One connection of the task and the work done on it. */
    class Worker {
        final DownloadTask owner = DownloadTask.this;
        HttpURLConnection connection;
        int responseCode;
        Future<?> future;
        volatile boolean running = true;

        Worker() {
            synchronized (DownloadTask.this) {
                liveWorkers.add(this);
            }
        }

        void applyRequestHeaders(HttpURLConnection conn) {
            // lengths and ranges count the bytes as stored, so no transfer compression
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", DownloadConfig.getInstance().getUserAgent());
        }

        /** A text answer (an error page, a hotspot's login page) is not the file. */
        boolean isSupportedContentType(String contentType) {
            return contentType == null || !contentType.toLowerCase(Locale.US).startsWith("text/");
        }

        /** The full length from "Content-Range: bytes a-b/total". */
        long parseContentRangeLength() throws DownloadException {
            String range = connection.getHeaderField("Content-Range");
            int slash = range == null ? -1 : range.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(range.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            throw new DownloadException(300, "bad Content-Range: " + range);
        }

        /** After the probe answered 206: fetch the rest from the saved length on this worker. */
        void startRangeDownload() throws DownloadException {
            // the probe's two bytes are not needed
            disconnect();
            long saved = progress.getDownloadedLength();
            if (saved > contentLength) {
                throw new DownloadException(309, "saved file is longer than content length");
            }
            if (owner.isRunning() && listener != null) {
                listener.onReceiveFileLength(taskId, contentLength);
            }
            if (workers == null) {
                workers = new ArrayList<>(1);
            } else {
                workers.clear();
            }
            if (saved == contentLength) {
                onComplete();
                return;
            }
            future = submit(new RangeDownloadTask(this));
            workers.add(this);
        }

        void disconnect() {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
