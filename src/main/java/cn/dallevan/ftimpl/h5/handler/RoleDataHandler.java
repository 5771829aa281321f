/*
 * Answers a page's role-data request. The H5_ROLE_DATA receiver calls sendRoleData, which reads
 * the stored token and role data from PersistStore, builds a {state, data} JSON reply and sends it
 * as a string to the page callback.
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

public class RoleDataHandler {

	private static final String TAG = "H5GetRoleData";

	private static BaseReceiver receiver = new BaseReceiver() {
		@Subscribe(event = InternalEventKey.H5_ROLE_DATA)
		private void onGetRoleData(WebView webView, H5Protocols.JsCallRequest protocol) {
			log("获取客户端3个参数");
			sendRoleData(webView, protocol.getCallbackId());
		}
	};

	private static void sendRoleData(WebView webView, int callbackId) {
		JSONObject callJavaResult = new JSONObject();
		JSONObject state = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String token = PersistStore.get("ft_token", null);
			RoleData roleData = PersistStore.get("ft_role_data", null);
			// The checks run in order, so a missing token reports 201 even when role data is also
			// missing. In both error cases data stays an empty object. Example: a token with null
			// role data gives state {code:202, msg:"roledata is null"} and data {}.
			if (StringUtil.isEmpty(token)) {
				state.put("code", StatusCode.tokenMissing.getCode());
				state.put("msg", StatusCode.tokenMissing.getMessage());
			} else if (roleData == null) {
				state.put("code", StatusCode.roleDataMissing.getCode());
				state.put("msg", StatusCode.roleDataMissing.getMessage());
			} else {
				state.put("code", StatusCode.ok.getCode());
				state.put("msg", StatusCode.ok.getMessage());
				data.put("token", token);
				data.put("serverId", roleData.getServerId());
				data.put("roleId", roleData.getRoleId());
			}
			// This reply uses the keys "state" and "msg", while UserInfoHandler uses "error" and
			// "message". Renaming either key changes the shape the page receives.
			callJavaResult.put("state", state);
			callJavaResult.put("data", data);
			JsBridge.sendCallback(webView, callJavaResult.toString(), callbackId);
		} catch (JSONException e) {
			e.printStackTrace();
			JsBridge.sendCallback(webView, "JSONException", callbackId);
		}
	}


	private static void log(String msg) {
		LogHelper.d(TAG, msg);
	}
}
