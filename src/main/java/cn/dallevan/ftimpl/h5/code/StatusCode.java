/*
 * Code and message pairs with getters only. RoleDataHandler and UserInfoHandler read the three
 * constants (200 ok, 201 missing token, 202 missing role data) to fill the state of their replies.
 */
package cn.dallevan.ftimpl.h5.code;

public class StatusCode {
	public static final StatusCode tokenMissing = create(201, "token is null");
	public static final StatusCode roleDataMissing = create(202, "roledata is null");
	public static final StatusCode ok = create(200, "ok");

	private int code;
	private String message;

	public StatusCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static StatusCode create(int code, String message) {
		return new StatusCode(code, message);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
