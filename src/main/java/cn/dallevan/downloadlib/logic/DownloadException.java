package cn.dallevan.downloadlib.logic;

/**
 * A download failure with its code: 300 bad response or too many redirects, 302 wrong content
 * type, 308 IO failure, 309 saved data does not match the server's length, 314 body ended short.
 */
final class DownloadException extends Exception {
    private final int code;

    DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return "(" + code + ")" + super.getMessage();
    }
}
