package cn.dallevan.stat.model;

/**
 * 错误日志.
 */
public class ErrorLog extends CommonLog {

    public ErrorLog(){
        super();
    }

    public ErrorLog(int logType){
        super(logType);
    }

    /**
     * Create an exception/error.
     *
     * @param content   错误内容
     * @param clazz 出错的类名
     * @param method 出错的方法名
     */
    public static ErrorLog createError(int logType, String content, String clazz, String method) {
        // Constants go in first. None of claz, method or content is a constant key, so putParam
        // keeps all three.
        ErrorLog log = new ErrorLog(logType);
        log.putConstants();
        log.putParam("claz", clazz).putParam("method", method).putParam("content", content);
        return log;
    }

}
