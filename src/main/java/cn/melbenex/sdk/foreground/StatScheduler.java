/*
 * Its state-changing methods post to the SdkImpl worker, so running, next and failures are written
 * by that one thread. uploadTask is the single upload path: it cancels any pending timer, uploads
 * every stored event, updates the failure count and, while running, schedules itself again. start
 * schedules a first run only when none is pending, and stop clears running and cancels.
 * SdkImpl.save reads isLastUploadOk to decide whether a full batch triggers an immediate flush.
 */
package cn.melbenex.sdk.foreground;

import cn.melbenex.sdk.config.SdkConfig;
import cn.melbenex.sdk.report2.RemoteConfig;
import cn.melbenex.sdk.stat.SdkImpl;

import java.util.concurrent.Future;

/**
 * 上传调度：运行期间每隔上传间隔上传一次；上传失败后按重试间隔重试 retryCount 次，之后回到上传间隔。
 * 应用切到后台或停止时立即上传。状态只在 SDK 工作线程上读写。
 */
public class StatScheduler {
	private static final StatScheduler INSTANCE = new StatScheduler();

	private boolean running = false;
	private Future<?> next;
	/** 连续失败的次数 */
	private int failures = 0;

	private final Runnable uploadTask = new Runnable() {
		@Override
		public void run() {
			// Cancelling first keeps a flush from leaving the old timer to fire a second upload.
			cancelNext();
			boolean ok = SdkImpl.getInstance().upload();
			// Counts consecutive failed runs; any success resets it to 0.
			failures = ok ? 0 : failures + 1;
			// A flush after stop still uploads but schedules nothing more.
			if (running) {
				scheduleNext();
			}
		}
	};

	public static StatScheduler getInstance() {
		return INSTANCE;
	}

	private StatScheduler() {
	}

	/**
	 * 开始定时上传；已在运行时不变
	 */
	public void start() {
		SdkImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				running = true;
				if (next == null) {
					scheduleNext();
				}
			}
		});
	}

	/**
	 * 停止定时上传
	 */
	public void stop() {
		SdkImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				running = false;
				cancelNext();
			}
		});
	}

	/**
	 * 立即上传一次，之后重新计时
	 */
	public void flush() {
		SdkImpl.getInstance().post(uploadTask);
	}

	/**
	 * 最近一次上传是否成功（尚未上传时为 true）
	 */
	public boolean isLastUploadOk() {
		return failures == 0;
	}

	/**
	 * ForegroundMonitor 的前后台变化：离开前台时把积攒的事件传掉
	 */
	public void onStateChanged(int state) {
		if (state != ForegroundMonitor.STATE_FOREGROUND) {
			flush();
		}
	}

	private void scheduleNext() {
		long delay;
		// Example with retryCount 3: failures 1 to 3 wait retryInterval, failure 4 onward waits
		// uploadInterval until a success resets the count; with retryCount 0 the retry interval is
		// never used.
		if (failures > 0 && failures <= retryCount()) {
			delay = retryInterval();
		} else {
			delay = uploadInterval();
		}
		next = SdkImpl.getInstance().postDelayed(uploadTask, delay);
	}

	private void cancelNext() {
		if (next != null) {
			next.cancel(false);
			next = null;
		}
	}

	private static long uploadInterval() {
		Integer interval = SdkConfig.getInstance().getUploadInterval();
		// A positive local setting wins, else the remote upload time; postDelayed treats the value
		// as milliseconds.
		return (interval != null && interval > 0) ? interval : RemoteConfig.getInstance().getUploadTime();
	}

	private static long retryInterval() {
		Integer interval = SdkConfig.getInstance().getRetryInterval();
		return (interval != null && interval > 0) ? interval : RemoteConfig.defaultRetryInterval;
	}

	private static int retryCount() {
		Integer count = SdkConfig.getInstance().getMaxRetryCount();
		// A local count of 0 is kept and turns retries off; a negative or missing one falls back
		// to the remote count, then to 0.
		if (count != null && count >= 0) {
			return count;
		}
		Integer remote = RemoteConfig.getInstance().getRetryCount();
		return remote != null ? remote : 0;
	}
}
