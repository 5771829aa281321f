/*
 * Soft assertions that log a warning under one tag and carry on. The boolean forms log only when
 * the condition is false, and the Throwable form always logs.
 */
package cn.dallevan.base.utils;

import android.util.Log;

/**
 * 调试断言：条件不成立时只记录一条带调用栈的警告日志，不抛异常，调用方照常继续。
 */
public class Check {
	private static final String TAG = "FlySDK(check)";

	public static void d(boolean condition) {
		d(condition, null);
	}

	public static void d(boolean condition, String msg) {
		if (!condition) {
			fail(msg);
		}
	}

	public static void d(Throwable throwable) {
		Log.w(TAG, "check failed", throwable);
	}

	private static void fail(String msg) {
		// 附带一个 Throwable，日志里能看到失败的调用位置
		Log.w(TAG, msg == null ? "check failed" : "check failed: " + msg, new Throwable());
	}
}
