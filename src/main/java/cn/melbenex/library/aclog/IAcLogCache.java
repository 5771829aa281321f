package cn.melbenex.library.aclog;

/**
 * In-memory buffer of committed items; flush hands everything buffered to the persist layer.
 */
public interface IAcLogCache {

    void addCache(AcLogItemBase acLogItem);

    void flush();
}
