package cn.melbenex.sdk.export;

import android.content.Context;

/**
 * XData 初始化/更新参数。onCreate 用全部字段；onUpdate 只合并非空的账号、角色和 si 字段。
 */
public class InitParam {
	/** 宿主的 Context，onCreate 必填 */
	public Context context;

	/** gdk·appid */
	public String appId;
	/** 渠道ID */
	public String channelId;
	/** 子渠道ID */
	public String subChannelId;
	public String si;
	/** 接入方 SDK 版本 */
	public String sdkVer;
	/** 业务来源，如 dssdk */
	public String bizSrc;

	// 账号
	public String userType;
	public String accountId;
	public String creator;
	public String ucId;

	/** 游戏ID */
	public String gameId;

	// 角色
	public String serverId;
	public String serverName;
	public String roleId;
	public String roleName;
	public String roleLevel;
}
