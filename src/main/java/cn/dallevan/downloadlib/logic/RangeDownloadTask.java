/*
 * Resumes an interrupted download on the worker's thread. It takes the saved length from the
 * owner's progress and sends a ranged request from that offset. It accepts only a 206 whose total
 * length matches the owner's, then cuts the file back to the saved length and appends the streamed
 * chunks, updating progress after each one. The run ends in exactly one of onComplete, onError or
 * onStopped, and the finally block closes the stream and file and disconnects the worker on every
 * path.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.util.CommonUtils;
import cn.dallevan.downloadlib.util.ConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Fetches the rest of the file with "Range: bytes=saved-" and writes it into savePath after the
 * saved data. The server must answer 206 with the length the probe saw.
 */
final class RangeDownloadTask implements Runnable {
    /**
     * The worker carries the state this run shares with its owner: the connection, the last
     * response code and the running flag that ends the read loop.
     */
    private DownloadTask.Worker worker;

    RangeDownloadTask(DownloadTask.Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        DownloadTask owner = this.worker.owner;
        InputStream inputStream = null;
        RandomAccessFile file = null;
        DataBuffer.Block block = new DataBuffer.Block();
        try {
            // The saved length becomes the resume offset, so 4096 bytes already on disk gives the
            // header "bytes=4096-".
            block.offset = owner.progress.getDownloadedLength();
            this.worker.connection = (HttpURLConnection) ConnectionFactory.open(owner.url);
            owner.stats.record(owner.taskKey, "ConnectCount", 1L, true);
            // When the URL names a literal address, the Host header is set to owner.host so the
            // server still sees a host name.
            if (CommonUtils.isIpAddress(owner.url.getHost())) {
                this.worker.connection.setRequestProperty("Host", owner.host);
            }
            this.worker.applyRequestHeaders(this.worker.connection);
            this.worker.connection.setRequestProperty("Range", "bytes=" + block.offset + "-");
            // The code is kept on the worker so the catch block can hand it to the owner as
            // lastResponseCode.
            this.worker.responseCode = this.worker.connection.getResponseCode();
            // Any other status, such as a 200 with the full body, would write from byte 0 at the
            // resume offset, so it fails with code 300.
            if (this.worker.responseCode != 206) {
                throw new DownloadException(300, "wrong response code:" + this.worker.responseCode);
            }
            if (this.worker.parseContentRangeLength() != owner.contentLength) {
                throw new DownloadException(309, "content length changed");
            }
            // Mode "rw" creates the file if it is absent; the truncate below then drops any bytes
            // past the saved length.
            file = new RandomAccessFile(owner.savePath, "rw");
            // anything past the saved length is not trusted
            file.setLength(block.offset);
            file.seek(block.offset);
            inputStream = this.worker.connection.getInputStream();
            int bytesRead;
            // The loop ends when the worker's running flag is cleared or the stream reports end of
            // data with -1.
            while (this.worker.running && (bytesRead = inputStream.read(block.bytes)) >= 0) {
                if (bytesRead == 0) {
                    continue;
                }
                // The first-byte duration is recorded once per owner, on the first non-empty
                // chunk.
                if (owner.waitingFirstByte) {
                    owner.stats.record(owner.taskKey, "GetFirstByteDuration", owner.stats.elapsed(owner.taskKey), false);
                    owner.waitingFirstByte = false;
                }
                // The owner sees each chunk before it is written and may refuse it; the early
                // return still runs the finally cleanup.
                if (!owner.isRunning() || !owner.acceptData(block.offset, block.written, block.bytes)) {
                    owner.onStopped();
                    return;
                }
                file.write(block.bytes, 0, bytesRead);
                // Offset and progress advance only after the write, so a later resume never starts
                // past bytes that reached the file.
                block.offset += bytesRead;
                block.written += bytesRead;
                owner.progress.setDownloadedLength(block.offset);
                owner.onProgress(bytesRead);
            }
            // The loop also ends when the worker is stopped, so an unfinished file here reports
            // error 314 rather than completion.
            if (owner.progress.isFinished()) {
                owner.onComplete();
            } else {
                owner.onError(new DownloadException(314, ""));
            }
        } catch (Exception e) {
            DownloadTask.logger.error(e);
            owner.lastResponseCode = this.worker.responseCode;
            // I/O failures are wrapped as code 308, while DownloadExceptions such as 300 or 309
            // reach the owner unchanged.
            if (e instanceof IOException) {
                owner.onError(new DownloadException(308, e));
            } else {
                owner.onError(e);
            }
        } finally {
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(file);
            this.worker.disconnect();
        }
    }
}
