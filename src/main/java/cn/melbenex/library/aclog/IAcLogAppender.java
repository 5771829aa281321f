package cn.melbenex.library.aclog;

/**
 * Public header params added to every item at commit.
 */
public interface IAcLogAppender {

    /**
     * @return the header keys, or null while there are none
     */
    String[] appenderKeySets();

    String getAppenderValue(String headerKey);
}
