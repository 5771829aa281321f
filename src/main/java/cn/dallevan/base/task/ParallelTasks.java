/*
 * Starts every child task at once on TaskPool worker threads and reports one result after all of
 * them finish. The constructor gives each child a listener. Each completion decrements the shared
 * counter, and any failure sets the shared flag. The child whose completion brings the counter to
 * zero delivers the group result on its own thread.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.taskpool.TaskPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并行任务组：同时在 TaskPool 上启动全部任务，全部完成后结束；有任务失败则整体失败。
 */
public class ParallelTasks extends Task<Void> {
	private final List<Task<?>> tasks;
	private final AtomicInteger remaining = new AtomicInteger();
	private volatile boolean failed;

	private ParallelTasks(List<Task<?>> tasks) {
		// No user callback is set, so the result reaches only the listener of an enclosing
		// TaskList or ParallelTasks.
		super(null);
		this.tasks = tasks;
		for (Task<?> task : tasks) {
			task.setListener(new Callback<Object>() {
				@Override
				public void onSuccess(Object result) {
					onTaskDone(true);
				}

				@Override
				public void onFailed(Object result) {
					onTaskDone(false);
				}
			});
		}
	}

	@Override
	protected void execute(Callback<Void> callback) {
		failed = false;
		// The count is reset to the full size before any child starts. With three tasks, the third
		// completion takes the counter from 1 to 0 and reports.
		remaining.set(tasks.size());
		if (tasks.isEmpty()) {
			taskCallback.onSuccess(null);
			return;
		}
		for (final Task<?> task : tasks) {
			TaskPool.execute(new Runnable() {
				@Override
				public void run() {
					task.run();
				}
			});
		}
	}

	private void onTaskDone(boolean success) {
		if (!success) {
			failed = true;
		}
		if (remaining.decrementAndGet() == 0) {
			if (failed) {
				taskCallback.onFailed(null);
			} else {
				taskCallback.onSuccess(null);
			}
		}
	}

	public static class Builder {
		private final List<Task<?>> tasks = new ArrayList<>();

		public Builder add(Task<?> task) {
			tasks.add(task);
			return this;
		}

		public ParallelTasks build() {
			return new ParallelTasks(new ArrayList<>(tasks));
		}
	}
}
