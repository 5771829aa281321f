/*
 * Checked exception with a message and an optional cause; commitEvent wraps failures from building
 * an event in it.
 */
package cn.melbenex.sdk.export;

/**
 * XDataSdk 拒绝一次调用时抛出（未初始化、事件名为空、事件参数有误）。
 */
public class XDataException extends Exception {

	public XDataException(String message) {
		super(message);
	}

	public XDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
