package cn.dallevan.downloadlib.parameter;

/**
 * Constants of the download library: result codes, resource types and task creation modes.
 */
public final class Constant {

    private Constant() {
    }

    /** Result codes returned by IUCDownloadManager. */
    public static final class ErrorCode {
        public static final int OK = 10000;
        public static final int NOT_INITED = 10001;
        public static final int INVALID_PARAM = 10002;
        public static final int TASK_NOT_FOUND = 10003;
        // the task is running or its last run is still winding down: stop it, then start again
        public static final int TASK_RUNNING = 10006;
    }

    /** Kind of server a resource URL points at. */
    public static final class ResourceType {
        // a plain http/https server
        public static final int RES_TYPE_HTTPS = 1;
    }

    /** How a new task treats a file already at its save path. */
    public static final class CreateTaskMode {
        // start over: a file already at the save path is deleted
        public static final int NEW_TASK = 0;
        // resume from the length already saved at the save path
        public static final int CONTINUE_TASK = 1;
    }
}
