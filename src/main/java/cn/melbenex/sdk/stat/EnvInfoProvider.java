/*
 * A stateless singleton. Game and channel info are JSON objects filled from AppInfo's static
 * getters, while account and device info are newly built AccountInfo and DeviceInfo objects.
 */
package cn.melbenex.sdk.stat;

import cn.melbenex.sdk.device.AccountInfo;
import cn.melbenex.sdk.device.AppInfo;
import cn.melbenex.sdk.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件环境信息的来源：游戏、渠道、账号、设备。每次调用都按当前已初始化的值生成新对象，
 * 对返回对象的修改只影响这一个事件。
 */
public class EnvInfoProvider {
	private static final EnvInfoProvider INSTANCE = new EnvInfoProvider();

	public static EnvInfoProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * 游戏信息：AppInfo 的五项加 gameId、appId、bizSrc
	 */
	public JSONObject getGameInfo() {
		AppInfo info = new AppInfo();
		try {
			// A JSONException is swallowed, leaving the object with the entries put before it.
			info.put("gameId", AppInfo.getGameId());
			info.put("appId", AppInfo.getAppId());
			info.put("bizSrc", AppInfo.getBizSrc());
		} catch (JSONException ignored) {
		}
		return info;
	}

	/**
	 * 渠道信息
	 */
	public JSONObject getChannelInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("channelId", AppInfo.getChannelId());
			info.put("subChannelId", AppInfo.getSubChannelId());
		} catch (JSONException ignored) {
		}
		return info;
	}

	public AccountInfo getAccountInfo() {
		return new AccountInfo();
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo();
	}
}
