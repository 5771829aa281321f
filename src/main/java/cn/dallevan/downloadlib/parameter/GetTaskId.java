package cn.dallevan.downloadlib.parameter;

/**
 * Out parameter of createTask: receives the id of the created task.
 */
public class GetTaskId {
    private long taskId;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
