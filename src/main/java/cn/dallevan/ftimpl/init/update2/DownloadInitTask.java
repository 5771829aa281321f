/*
 * Runs the DownloadManager init with the SDK version, then reports success synchronously with no
 * result. An exception from init skips the callback.
 */
package cn.dallevan.ftimpl.init.update2;

import cn.dallevan.FTGameSdk;
import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.task.Task;

/**
 * 初始化下载组件(DownloadManager), 之后游戏更新用它下载安装包.
 */
public class DownloadInitTask extends Task<Void> {

	public DownloadInitTask() {
		super(null);
	}

	@Override
	protected void execute(Callback callback) {
		DownloadManager.getInstance().init(FTGameSdk.getVersion());
		callback.onSuccess(null);
	}
}
