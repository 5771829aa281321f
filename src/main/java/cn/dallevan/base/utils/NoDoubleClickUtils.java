/*
 * One shared timestamp, guarded by the class lock, throttles clicks across the whole process,
 * whatever view they come from.
 */
package cn.dallevan.base.utils;

/**
 * 防重复点击：距上一次有效点击不足 1 秒的点击算重复点击。
 */
public class NoDoubleClickUtils {
	private static final long INTERVAL_MS = 1000;
	private static long lastClickTime = 0;

	/**
	 * 重复点击返回 true（不更新计时）；否则记下本次时间并返回 false。
	 */
	public static synchronized boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		// Measured from the last accepted click: clicks at 1000, 1500 and 2100 ms give false, true
		// and false. The absolute value also rejects clicks after the clock moves back.
		if (lastClickTime != 0 && Math.abs(now - lastClickTime) < INTERVAL_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
