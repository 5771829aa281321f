package cn.melbenex.library.aclog;

/**
 * Result of one report.
 */
public interface IAcLogReportListener {

    void onUploadFailed(Exception e);

    void onUploadSuccess();
}
