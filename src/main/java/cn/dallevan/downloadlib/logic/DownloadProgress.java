package cn.dallevan.downloadlib.logic;

/**
 * Lengths of a task: the file's total length (0 while unknown) and what is saved so far.
 */
final class DownloadProgress {
    private volatile long totalLength;
    private volatile long downloadedLength;

    long getTotalLength() {
        return totalLength;
    }

    void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    long getDownloadedLength() {
        return downloadedLength;
    }

    void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    void reset() {
        totalLength = 0;
        downloadedLength = 0;
    }

    boolean isFinished() {
        return totalLength > 0 && downloadedLength >= totalLength;
    }
}
