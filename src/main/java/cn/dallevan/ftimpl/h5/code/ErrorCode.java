/*
 * Code and message pairs with getters and no setters. The three shared constants are 200 ok, 201
 * missing token and 202 missing role data, and create simply calls the constructor.
 */
package cn.dallevan.ftimpl.h5.code;

public class ErrorCode {
	public static final ErrorCode tokenMissing = create(201, "token is null");
	public static final ErrorCode roleDataMissing = create(202, "roledata is null");
	public static final ErrorCode ok = create(200, "ok");
	private int code;
	private String message;

	public ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static ErrorCode create(int code, String message) {
		return new ErrorCode(code, message);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
