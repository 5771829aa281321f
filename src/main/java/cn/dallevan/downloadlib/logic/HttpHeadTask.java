/*
 * Probes a download URL and picks how to fetch it. run() builds one Worker on the owning
 * DownloadTask and loops, opening a fresh connection on each pass. A 200 reply submits a
 * StreamDownloadTask for the whole body, and a 206 starts the ranged path. A 301, 302 or 303 moves
 * owner.url to the Location target, and codes that only reject the Range probe turn ranges off and
 * retry. Every pass counts against the configured limit, and any exception goes to the task's
 * retry-or-fail handling.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.util.CommonUtils;
import cn.dallevan.downloadlib.util.ConnectionFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

final class HttpHeadTask implements Runnable {
    private DownloadTask downloadTask;

    HttpHeadTask(DownloadTask task) {
        this.downloadTask = task;
    }

    @Override
    public final void run() {
        // Worker is an inner class of DownloadTask, so it reaches the task's state through owner;
        // the same worker is reused on every pass and, on a 200, becomes the single streaming
        // worker.
        DownloadTask.Worker worker = this.downloadTask.new Worker();
        try {
            int i = 0;
            DownloadTask.logger.debug("Download#DownloadTask - tryDownloadHttpHead called");
            while (true) {
                int next = i + 1;
                // i counts passes, not only redirects; with a limit of 5, passes 0 to 4 send
                // requests and the sixth pass throws before opening anything.
                if (i >= DownloadConfig.getInstance().maxRedirectCount) {
                    throw new DownloadException(300, "redirect count over 5,wrong response code:" + worker.responseCode);
                }
                // The last pass's connection is closed before this pass opens a new one.
                worker.disconnect();
                worker.connection = (HttpURLConnection) ConnectionFactory.open(worker.owner.url);
                worker.owner.stats.record(worker.owner.taskKey, "ConnectCount", 1L, true);
                // When the URL host is a literal IP address, the Host header is set to owner.host
                // so the server still sees the name.
                if (CommonUtils.isIpAddress(worker.owner.url.getHost())) {
                    worker.connection.setRequestProperty("Host", worker.owner.host);
                }
                if (worker.owner.useRange) {
                    worker.applyRequestHeaders(worker.connection);
                    // probe whether the server answers range requests
                    worker.connection.setRequestProperty("Range", "bytes=0-1");
                } else {
                    worker.applyRequestHeaders(worker.connection);
                }
                worker.responseCode = worker.connection.getResponseCode();
                DownloadTask.logger.debug("Download#DownloadTask - tryDownloadHttpHead called responseCode:" + worker.responseCode);
                switch (worker.responseCode) {
                    case 200:
                        if (!worker.isSupportedContentType(worker.connection.getContentType())) {
                            throw new DownloadException(302, "wrong content type");
                        }
                        this.downloadTask.setContentLength(worker.connection.getContentLength());
                        // A nonzero saved total must equal the server's length; a saved 1000
                        // against a reported 1200 throws 309.
                        if (worker.owner.progress.getTotalLength() != 0 && worker.owner.progress.getTotalLength() != worker.owner.contentLength) {
                            throw new DownloadException(309, "saved file length is not match with content length");
                        }
                        // A 200 body starts at byte 0, so earlier progress is reset before the new
                        // total is stored.
                        worker.owner.progress.reset();
                        worker.owner.progress.setTotalLength(worker.owner.contentLength);
                        DownloadTask.logger.debug("Download#DownloadTask - singleThreadDownload called");
                        this.downloadTask.initProgress(0L);
                        if (worker.owner.listener != null) {
                            worker.owner.listener.onReceiveFileLength(worker.owner.taskId, worker.owner.contentLength);
                        }
                        // The workers list is reused across runs and cleared so it holds only this
                        // one worker.
                        if (worker.owner.workers == null) {
                            worker.owner.workers = new ArrayList<>(1);
                        } else {
                            worker.owner.workers.clear();
                        }
                        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(worker);
                        worker.future = this.downloadTask.submit(streamDownloadTask);
                        worker.owner.workers.add(worker);
                        return;
                    case 202:
                    case 204:
                    case 205:
                        // Ranges are switched off and the loop repeats, so the next pass sends no
                        // Range header.
                        this.downloadTask.setUseRange(false);
                        break;
                    case 206:
                        if (!worker.isSupportedContentType(worker.connection.getContentType())) {
                            throw new DownloadException(302, "wrong content type");
                        }
                        // The total comes from parseContentRangeLength rather than
                        // getContentLength, which for a bytes=0-1 reply covers only the probed
                        // range; unlike the 200 case, progress is not reset here.
                        this.downloadTask.setContentLength(worker.parseContentRangeLength());
                        if (worker.owner.progress.getTotalLength() != 0 && worker.owner.progress.getTotalLength() != worker.owner.contentLength) {
                            throw new DownloadException(309, "saved file length is not match with content length");
                        }
                        worker.owner.progress.setTotalLength(worker.owner.contentLength);
                        worker.startRangeDownload();
                        return;
                    case 301:
                    case 302:
                    case 303:
                        String headerField = worker.connection.getHeaderField("Location");
                        worker.owner.url = new URL(worker.owner.url, headerField);
                        URL mirrorUrl = DownloadConfig.getInstance().getMirrorUrl(worker.owner.url);
                        // Only the first mirror found is kept; later redirects do not replace it.
                        if (mirrorUrl != null && worker.owner.mirrorUrl == null) {
                            worker.owner.mirrorUrl = mirrorUrl;
                        }
                        DownloadTask.logger.debug("Download#DownloadTask - redirecting to: " + worker.owner.url.toString());
                        worker.disconnect();
                        worker.owner.stats.record(worker.owner.taskKey, "RedirectTimes", 1L, true);
                        break;
                    default:
                        // Other codes get one more pass without ranges unless the task was created
                        // to continue an earlier one; in that case, or with ranges already off, it
                        // fails with code 300.
                        if (worker.owner.useRange && worker.owner.createMode != Constant.CreateTaskMode.CONTINUE_TASK) {
                            this.downloadTask.setUseRange(false);
                            break;
                        } else {
                            throw new DownloadException(300, "wrong response code:" + worker.responseCode);
                        }
                }
                i = next;
            }
        } catch (Exception e) {
            // Failures close the connection, then retryIfPossible decides whether to try again;
            // only when it declines is the failure reported with the last response code.
            DownloadTask.logger.warn(e);
            worker.disconnect();
            if (!this.downloadTask.retryIfPossible(e)) {
                this.downloadTask.notifyFailure(e, worker.responseCode);
            }
        }
    }
}
