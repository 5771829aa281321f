package cn.dallevan.downloadlib.parameter;

/**
 * Parameters of a download task: where the file is saved, who hears of its state, and whether
 * a file already saved there is resumed. The URL comes as a server resource (addServerResource).
 */
public class TaskParam {
    public String mFilePath;
    public ITaskStateEvent mTaskStateEvent;
    public int mCreateTaskMode = Constant.CreateTaskMode.NEW_TASK;

    @Override
    public String toString() {
        return "TaskParam{filePath=" + mFilePath + ", createTaskMode=" + mCreateTaskMode + "}";
    }
}
