package cn.dallevan.base.httpdns.request;

/**
 * A request that can be found aborted; once aborted it stops without telling its handler.
 */
public interface AbortableRequest {

    boolean isAborted();
}
