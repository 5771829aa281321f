package cn.melbenex.library.thread.task;

/**
 * Kind of work an NGRunnable does.
 */
public enum NGRunnableEnum {
    IO
}
