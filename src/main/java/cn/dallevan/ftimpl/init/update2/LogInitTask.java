/*
 * Starts log upload through Bootstrap with the fixed argument 2, then reports success at once with
 * no result.
 */
package cn.dallevan.ftimpl.init.update2;

import cn.dallevan.base.task.Task;
import cn.dallevan.stat.aclog.Bootstrap;

/**
 * 初始化流程中在配置检查之后运行: si 和密钥已经就绪，开始上传日志(之后按定时器继续上传).
 */
public class LogInitTask extends Task<Void> {

	public LogInitTask() {
		super(null);
	}

	@Override
	protected void execute(Callback callback) {
		Bootstrap.start(2);
		callback.onSuccess(null);
	}
}
