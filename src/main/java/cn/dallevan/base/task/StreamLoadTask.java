/*
 * Loads an object from a StreamSource. load opens the source, lets the subclass parse it, and
 * closes the stream even when parse throws. deliverResult then chooses success or failure.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.file.StreamSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从数据源读取并解析的任务：结果为 null 或 Boolean.FALSE 视为失败；
 * 但数据源不存在时（toInputStream() 为 null）以 null 结果完成，不算失败。
 */
public abstract class StreamLoadTask extends Task<Object> {
	private final StreamSource source;

	public StreamLoadTask(StreamSource source, Callback<Object> callback) {
		super(callback);
		this.source = source;
	}

	@Override
	protected void execute(Callback<Object> callback) {
		load();
	}

	/**
	 * 打开数据源、解析并交付结果。
	 */
	protected void load() {
		InputStream in = source.toInputStream();
		if (in == null) {
			deliverResult(null);
			return;
		}
		Object result;
		try {
			result = parse(in);
		} finally {
			close(in);
		}
		deliverResult(result);
	}

	protected abstract Object parse(InputStream inputStream);

	protected void deliverResult(Object result) {
		// A null result fails only if the source can be reopened, meaning it exists but parsing
		// produced nothing. A missing source, or any result other than Boolean.FALSE, succeeds.
		boolean failed = result == null ? sourceExists() : Boolean.FALSE.equals(result);
		if (failed) {
			taskCallback.onFailed(result);
		} else {
			taskCallback.onSuccess(result);
		}
	}

	private boolean sourceExists() {
		InputStream in = source.toInputStream();
		if (in == null) {
			return false;
		}
		close(in);
		return true;
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
