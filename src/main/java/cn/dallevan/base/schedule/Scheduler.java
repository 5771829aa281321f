package cn.dallevan.base.schedule;

/**
 * 周期调度：每隔 interval 毫秒执行一次，直到 cancel()。
 */
public interface Scheduler {

	/**
	 * 取消已有的调度，改为每隔 intervalMillis 执行一次 runnable。
	 */
	void schedule(long intervalMillis, Runnable runnable);

	void cancel();
}
