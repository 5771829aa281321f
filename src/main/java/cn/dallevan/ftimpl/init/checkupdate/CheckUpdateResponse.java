/*
 * Parses a successful check reply's data into UpdateParams with Gson. Until then, the getter
 * returns a default whose updateEnabled is false, so needUpdate() is false.
 */
package cn.dallevan.ftimpl.init.checkupdate;

import com.google.gson.JsonObject;

import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * res.game.check 的响应: data 中的字段即 UpdateParams 的字段.
 */
public class CheckUpdateResponse extends BaseResponse {

	// 未解析到 data 时为"不更新"
	private UpdateParams updateParams = new UpdateParams();

	public UpdateParams getUpdateParams() {
		return updateParams;
	}

	@Override
	protected boolean onSuccessData(JsonObject data) {
		UpdateParams params = GsonUtil.gson().fromJson(data, UpdateParams.class);
		// Gson yields null for a null or JSON-null tree; the reply then fails and the default
		// stays.
		if (params == null) {
			return false;
		}
		updateParams = params;
		return true;
	}
}
