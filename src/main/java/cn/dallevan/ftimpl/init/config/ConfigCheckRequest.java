package cn.dallevan.ftimpl.init.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;

/**
 * system.config.check: sends the check time of the config held (0 when none is cached, so the
 * server sends the full config). ClientConfigResponse handles the reply.
 */
public class ConfigCheckRequest extends ProtocolRequest {

	@Expose
	@SerializedName("configCheckTime")
	private long configCheckTime;

	@Override
	public void init(SDKParams params) {
		String checkTime = Prefs.OF_VER.get("cn.dallevan.pref.config_check_time", "");
		try {
			configCheckTime = checkTime.isEmpty() ? 0L : Long.parseLong(checkTime);
		} catch (NumberFormatException e) {
			configCheckTime = 0L;
		}
	}
}
