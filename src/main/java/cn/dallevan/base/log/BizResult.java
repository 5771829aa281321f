package cn.dallevan.base.log;

/**
 * Result of a business stat. The H5 report protocol uses the same codes: 1 success, 0 failure,
 * 99 other.
 */
public enum BizResult {
	FAIL(0),
	SUCCESS(1),
	EXCEPTION(2),
	NET_ERROR(3),
	BEGIN(4),
	OTHER(99);

	private final int code;

	BizResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
