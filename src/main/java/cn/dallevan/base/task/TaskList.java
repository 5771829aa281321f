/*
 * Runs child tasks one after another. Each child's listener calls onTaskDone, which either stops
 * the list at a checkpoint or starts the next child on the completing thread. Any failure sets
 * failedSinceCheckpoint. Reaching a checkpoint with the flag set ends the list with
 * onFailed(null). Reaching the end succeeds.
 */
package cn.dallevan.base.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 串行任务列表：按加入顺序执行，前一个完成后（在完成它的线程上）启动下一个。
 * barrier() 是检查点：上一个检查点以来有任务失败，则在此停止并 onFailed(null)；
 * 最后一个检查点之后的任务失败不影响列表结果。没有 barrier() 的列表在末尾检查一次。
 */
public class TaskList extends Task<Void> {
	private final List<Task<?>> tasks;
	private final boolean[] checkpointAfter;
	private volatile boolean failedSinceCheckpoint;

	private TaskList(List<Task<?>> tasks, boolean[] checkpointAfter, Callback<Void> callback) {
		super(callback);
		this.tasks = tasks;
		this.checkpointAfter = checkpointAfter;
		for (int i = 0; i < tasks.size(); i++) {
			final int index = i;
			tasks.get(i).setListener(new Callback<Object>() {
				@Override
				public void onSuccess(Object result) {
					onTaskDone(index, true);
				}

				@Override
				public void onFailed(Object result) {
					onTaskDone(index, false);
				}
			});
		}
	}

	@Override
	protected void execute(Callback<Void> callback) {
		failedSinceCheckpoint = false;
		if (tasks.isEmpty()) {
			taskCallback.onSuccess(null);
			return;
		}
		tasks.get(0).run();
	}

	private void onTaskDone(int index, boolean success) {
		if (!success) {
			failedSinceCheckpoint = true;
		}
		// Take tasks A, B and C with a barrier after B. If A fails, B still runs, and the check
		// after B ends the list with onFailed. If only C fails, the list still succeeds.
		if (checkpointAfter[index]) {
			if (failedSinceCheckpoint) {
				taskCallback.onFailed(null);
				return;
			}
		}
		int next = index + 1;
		if (next < tasks.size()) {
			tasks.get(next).run();
		} else {
			// 最后一个检查点之后的失败不计入结果
			taskCallback.onSuccess(null);
		}
	}

	public static class Builder {
		private final List<Task<?>> tasks = new ArrayList<>();
		private final List<Boolean> checkpoints = new ArrayList<>();
		private Callback<Void> callback;

		public Builder add(Task<?> task) {
			tasks.add(task);
			checkpoints.add(Boolean.FALSE);
			return this;
		}

		/**
		 * 在已加入的任务之后设一个检查点
		 */
		public Builder barrier() {
			// A barrier before any add is ignored. Several barriers after the same task collapse
			// into one.
			if (!checkpoints.isEmpty()) {
				checkpoints.set(checkpoints.size() - 1, Boolean.TRUE);
			}
			return this;
		}

		/**
		 * 任务本来就是串行执行的，保留此调用形式。
		 */
		public Builder inSerial() {
			return this;
		}

		public Builder callback(Callback<Void> callback) {
			this.callback = callback;
			return this;
		}

		public TaskList build() {
			boolean[] checkpointAfter = new boolean[tasks.size()];
			boolean anyCheckpoint = false;
			for (int i = 0; i < checkpointAfter.length; i++) {
				checkpointAfter[i] = checkpoints.get(i);
				anyCheckpoint |= checkpointAfter[i];
			}
			// With no barrier, the last task becomes the checkpoint, so any failure fails the
			// list. For example, A then B with B failing gives onFailed.
			if (!anyCheckpoint && checkpointAfter.length > 0) {
				checkpointAfter[checkpointAfter.length - 1] = true;
			}
			return new TaskList(new ArrayList<>(tasks), checkpointAfter, callback);
		}
	}
}
