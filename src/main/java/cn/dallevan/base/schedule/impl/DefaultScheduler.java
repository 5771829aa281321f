/*
 * Runs one runnable repeatedly on TaskExecutor's background thread and keeps at most one schedule
 * alive; both methods hold the instance lock.
 */
package cn.dallevan.base.schedule.impl;

import cn.dallevan.base.schedule.Scheduler;
import cn.dallevan.base.taskpool.TaskExecutor;

import java.util.concurrent.ScheduledFuture;

/**
 * 基于 TaskExecutor 的调度器；可以在执行中的 runnable 里 cancel 后重新 schedule。
 */
public class DefaultScheduler implements Scheduler {
	private ScheduledFuture<?> future;

	@Override
	public synchronized void schedule(long intervalMillis, Runnable runnable) {
		// Cancelling first makes a new schedule replace the old one instead of running beside it.
		cancel();
		future = TaskExecutor.scheduleRepeated(runnable, intervalMillis);
	}

	@Override
	public synchronized void cancel() {
		if (future != null) {
			// 不中断正在执行的一次（它可能正是调用 cancel 的地方）
			future.cancel(false);
			future = null;
		}
	}
}
