/*
 * Answers a page's user-info request. The H5_USER_INFO receiver calls sendUserInfo, which reads
 * the stored token, channel id and role data from PersistStore and builds an {error, data} JSON
 * reply with up to six data fields. It then sends that reply as a string to the page callback. The
 * token and role data gate the reply, but the channel id does not.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.role.RoleData;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.h5.JsBridge;
import cn.dallevan.ftimpl.h5.code.StatusCode;
import cn.dallevan.ftimpl.h5.protocol.H5Protocols;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHandler {

	private static final String TAG = "H5GetUserInfo";

	private static BaseReceiver receiver = new BaseReceiver() {

		@Subscribe(event = InternalEventKey.H5_USER_INFO)
		private void onGetUserInfo(WebView webView, H5Protocols.JsCallRequest protocol) {
			log("获取客户端6个参数");
			sendUserInfo(webView, protocol.getCallbackId());
		}
	};

	private static void sendUserInfo(WebView webView, int callbackId) {
		JSONObject callJavaResult = new JSONObject();
		JSONObject state = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String token = PersistStore.get("ft_token", null);
			String channelId = PersistStore.get("ft_channel_id", null);
			RoleData roleData = PersistStore.get("ft_role_data", null);
			// The token is checked before role data, so a missing token wins. Example: no token
			// gives error {code:201, message:"token is null"} and an empty data object.
			if (StringUtil.isEmpty(token)) {
				state.put("code", StatusCode.tokenMissing.getCode());
				state.put("message", StatusCode.tokenMissing.getMessage());
			} else if (roleData == null) {
				state.put("code", StatusCode.roleDataMissing.getCode());
				state.put("message", StatusCode.roleDataMissing.getMessage());
			} else {
				state.put("code", StatusCode.ok.getCode());
				state.put("message", StatusCode.ok.getMessage());
				data.put("token", token);
				// channelId is not checked. If it is null, org.json's put with a null value
				// removes the key, so the reply then carries no channelId.
				data.put("channelId", channelId);
				// The role's server id and name go out under the keys zoneId and zoneName.
				data.put("zoneId", roleData.getServerId());
				data.put("zoneName", roleData.getServerName());
				data.put("roleId", roleData.getRoleId());
				data.put("roleName", roleData.getRoleName());
			}
			// This reply puts the status under "error" with "message", unlike RoleDataHandler's
			// "state" with "msg".
			callJavaResult.put("error", state);
			callJavaResult.put("data", data);
			JsBridge.sendCallback(webView, callJavaResult.toString(), callbackId);
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, the callback gets the plain text "JSONException" rather
			// than JSON.
			JsBridge.sendCallback(webView, "JSONException", callbackId);
		}
	}


	private static void log(String msg) {
		LogHelper.d(TAG, msg);
	}
}
