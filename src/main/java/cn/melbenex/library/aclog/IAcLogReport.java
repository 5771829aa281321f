package cn.melbenex.library.aclog;

import java.util.Collection;

/**
 * Sends log contents to the server and tells the listener how it went.
 */
public interface IAcLogReport {

    void upload(String data, IAcLogReportListener listener);

    void upload(Collection<String> data, IAcLogReportListener listener);
}
