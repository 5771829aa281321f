package cn.dallevan.base.log;

/**
 * Kinds of log line. The code is what a stored log record carries as its type (ac_type).
 */
public enum LogType {
	DEBUG_LOG(1),
	INFO_LOG(2),
	VERBOSE_LOG(3),
	WARNING_LOG(4),
	ERROR_LOG(5),
	CRASH_LOG(6),
	STAT_LOG(7);

	private final int code;

	LogType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Null when no type has this code.
	 */
	public static LogType getEnum(int code) {
		for (LogType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
