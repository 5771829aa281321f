/*
 * Gson fills the fields from the check reply's data object. needUpdate() turns the two flags and
 * the URL into one decision. getDestFilePath, createTaskParam and getTaskOption then supply the
 * download task's file, mode and server resource, all derived from the same updateUrl.
 */
package cn.dallevan.ftimpl.init.checkupdate;

import android.content.Context;

import com.google.gson.annotations.Expose;

import cn.dallevan.base.file.PathBuilder;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.io.File;

/**
 * 游戏更新参数, 字段名即 res.game.check 响应 data 中的字段名.
 */
public class UpdateParams {

	// 是否有新版本
	@Expose
	private boolean updateEnabled;

	// 是否强制更新(强更只能更新或退出游戏)
	@Expose
	private boolean forcibly;

	// 安装包下载地址
	@Expose
	private String updateUrl;

	// 更新方式: "0" 直接下载, "1" 拉起外部浏览器, 空为普通更新(直接下载)
	@Expose
	private String updateMode;

	// 更新提示文案
	@Expose
	private String updateMessage;

	// 安装包大小(字节), 用于判断安装包是否已下载完成
	@Expose
	private long fileSize;

	/**
	 * Both parts are required: updateEnabled true with an empty updateUrl gives false, so no
	 * download is attempted.
	 */
	public boolean needUpdate() {
		return isUpdateEnabled() && !StringUtil.isEmpty(updateUrl);
	}

	public boolean isUpdateEnabled() {
		return updateEnabled;
	}

	public boolean isForcibly() {
		return forcibly;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 安装包保存路径: 按下载地址命名, 地址不变则路径不变, 以便断点续传.
	 */
	public PathBuilder getDestFilePath() {
		Context context = AppContextHelper.appContext();
		// Android returns null here when shared storage is unavailable, so the app's internal
		// files directory is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// String.valueOf turns a null URL into "null", so a name is still produced. A negative
		// hash prints as eight hex digits, e.g. -1 gives "update_ffffffff.apk".
		return new PathBuilder(dir.getAbsolutePath())
				.append("update_" + Integer.toHexString(String.valueOf(updateUrl).hashCode()) + ".apk");
	}

	/**
	 * 断点下载任务的参数; 下载地址由 getTaskOption 作为服务器资源加入任务.
	 */
	public TaskParam createTaskParam(ITaskStateEvent stateEvent) {
		TaskParam param = new TaskParam();
		param.mFilePath = getDestFilePath().toString();
		param.mTaskStateEvent = stateEvent;
		// The mode is paired with the URL-derived path, while the URL itself reaches the task
		// separately through getTaskOption.
		param.mCreateTaskMode = Constant.CreateTaskMode.CONTINUE_TASK;
		return param;
	}

	/**
	 * 下载任务的服务器资源, 即安装包下载地址.
	 */
	public String getTaskOption() {
		return updateUrl;
	}

	@Override
	public String toString() {
		return "UpdateParams{updateEnabled=" + updateEnabled + ", forcibly=" + forcibly + ", updateUrl=" + updateUrl
				+ ", updateMode=" + updateMode + ", updateMessage=" + updateMessage + ", fileSize=" + fileSize + "}";
	}
}
