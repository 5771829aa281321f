package cn.melbenex.library.thread.task;

/**
 * A task for TaskExecutor, labelled with its kind and priority.
 */
public abstract class NGRunnable implements Runnable {

    private final NGRunnableEnum type;
    private final NGRunnablePriority priority;

    public NGRunnable(NGRunnableEnum type, NGRunnablePriority priority) {
        this.type = type;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "NGRunnable(" + type + "," + priority + ")";
    }
}
