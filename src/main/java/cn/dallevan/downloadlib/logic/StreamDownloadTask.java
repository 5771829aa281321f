/*
 * Copies a response body from the worker's connection into owner.savePath, as HttpHeadTask does
 * for a 200 reply. Reads fill a fixed-size block that is written when full or when the stream
 * ends, updating progress on each write. Afterwards it completes, fails with 314, or restarts
 * without ranges; the finally block closes both streams and the connection.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.util.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamDownloadTask implements Runnable {
    private DownloadTask.Worker worker;

    StreamDownloadTask(DownloadTask.Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        DataBuffer.Block readBuffer = new DataBuffer.Block();
        int length = readBuffer.bytes.length;
        FileOutputStream fileOutputStream = null;
        try {
            // Opened without append, so any existing file is truncated and writing starts at byte
            // 0.
            fileOutputStream = new FileOutputStream(this.worker.owner.savePath);
            inputStream = this.worker.connection.getInputStream();
            int bytesRead = 0;
            long total = 0L;
            int buffered = 0;
            // fill the buffer completely (or until the stream ends) before writing it out
            while (this.worker.running && bytesRead >= 0) {
                bytesRead = inputStream.read(readBuffer.bytes, buffered, length - buffered);
                if (bytesRead > 0) {
                    // The first-byte time is recorded once, on the first nonempty read.
                    if (this.worker.owner.waitingFirstByte) {
                        this.worker.owner.stats.record(this.worker.owner.taskKey, "GetFirstByteDuration", this.worker.owner.stats.elapsed(this.worker.owner.taskKey), false);
                        this.worker.owner.waitingFirstByte = false;
                    }
                    buffered += bytesRead;
                    if (buffered < length) {
                        continue;
                    }
                } else if (bytesRead == 0) {
                    continue;
                }
                // acceptData sees the block's offset and written count before they advance; a
                // false result or a stopped owner ends the run through onStopped without writing.
                if (!this.worker.owner.isRunning() || !this.worker.owner.acceptData(readBuffer.offset, readBuffer.written, readBuffer.bytes)) {
                    this.worker.owner.onStopped();
                    return;
                }
                fileOutputStream.write(readBuffer.bytes, 0, buffered);
                total += buffered;
                this.worker.owner.progress.setDownloadedLength(total);
                readBuffer.offset += buffered;
                readBuffer.written += buffered;
                this.worker.owner.onProgress(buffered);
                buffered = 0;
            }
            if (this.worker.owner.progress.isFinished()) {
                this.worker.owner.onComplete();
            } else if (this.worker.owner.progress.getDownloadedLength() != 0 || !this.worker.owner.useRange) {
                this.worker.owner.onError(new DownloadException(314, ""));
            } else {
                this.worker.owner.setUseRange(false);
                this.worker.owner.restart(0L);
            }
        } catch (Exception e) {
            DownloadTask.logger.error(e);
            this.worker.owner.lastResponseCode = this.worker.responseCode;
            // I/O errors are wrapped as code 308; other exceptions pass through unchanged.
            if (e instanceof IOException) {
                this.worker.owner.onError(new DownloadException(308, e));
            } else {
                this.worker.owner.onError(e);
            }
        } finally {
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(fileOutputStream);
            this.worker.disconnect();
        }
    }
}
