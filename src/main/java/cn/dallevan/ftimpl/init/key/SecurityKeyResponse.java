/*
 * Reads the security-key field of a successful reply into key. The reply succeeds only when that
 * field is a JSON primitive.
 */
package cn.dallevan.ftimpl.init.key;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;
import cn.dallevan.ftimpl.protocol.ProtocolKeys;

/**
 * Reply of system.getSecurityKey: the session key text in data.securityKey (see KeyUpdater).
 */
public class SecurityKeyResponse extends BaseResponse {
	private String key;

	@Override
	protected boolean onSuccessData(JsonObject data) {
		JsonElement keyElement = data.get(ProtocolKeys.KEY_SECURITY_KEY);
		// Objects, arrays and JSON null give null, so getKey() is null whenever this step failed.
		key = (keyElement != null && keyElement.isJsonPrimitive()) ? keyElement.getAsString() : null;
		return key != null;
	}

	public String getKey() {
		return key;
	}
}
