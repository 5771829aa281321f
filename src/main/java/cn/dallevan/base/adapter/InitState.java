/*
 * Init progress of an adapter: not started, in progress, or finished.
 */
package cn.dallevan.base.adapter;

public enum InitState {
    NO_INIT,
    INITING,
    INITED
}
