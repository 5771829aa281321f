package cn.melbenex.library.thread.task;

/**
 * Priority an NGRunnable is queued with.
 */
public enum NGRunnablePriority {
    NORMAL
}
