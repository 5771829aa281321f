/*
 * Parses a JSON command string from a WebView into call requests and republishes each request
 * whose interface name is known as an internal event. The WebView and the request go with the
 * event to whichever receiver subscribes. The static eventIds map is the only routing table, so a
 * name not in it is logged and then dropped without any reply.
 */
package cn.dallevan.ftimpl.h5.dispatch;

import android.webkit.WebView;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.h5.protocol.H5Protocols;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsBridgeDispatcher {

	private static final String TAG = "Transfers";

	private final static String userInfoMsg = "msg_user_info_get";
	private final static String rewardInfoMsg = "msg_reward_info_get";
	private final static String webviewCloseMsg = "msg_reward_webview_close";
	private final static String reportMsg = "msg_reward_report";
	private final static String serviceRequestMsg = "msg_reward_service_request";

	// Maps a JS interface name to the event id published for it
	private static final Map<String, Integer> eventIds =new HashMap<String, Integer>(){
		{
			put(rewardInfoMsg, InternalEventKey.H5_ROLE_DATA);
			put(userInfoMsg, InternalEventKey.H5_USER_INFO);
			put(serviceRequestMsg, InternalEventKey.H5_REQUEST_SERVICE);
			put(webviewCloseMsg, InternalEventKey.H5_CLOSE);
			put(reportMsg, InternalEventKey.H5_REPORT);
		}
	};

	public static void dispatch(WebView webView, String cmdJson) {
		H5Protocols h5Protocols = new H5Protocols(cmdJson);
		LogHelper.d(TAG, "mJSCallJavaProtocol:\n" + h5Protocols.toString());
		List<H5Protocols.JsCallRequest> list = h5Protocols.getRequests();
		int size = list.size();
		int i = 0;
		// Requests are handled in list order. An exception from one is printed and the loop
		// continues, so a single failing request does not stop the rest.
		while (i < size) {
			H5Protocols.JsCallRequest protocol = list.get(i);
			LogHelper.d(TAG, "protocol:" + protocol.toString());
			try {
				String interfaceStr = protocol.getInterfaceName();
				// Names must match a key exactly, since HashMap compares strings with equals.
				if (eventIds.containsKey(interfaceStr)) { // 存在
					LogHelper.d(TAG, "publish:" + eventIds.get(interfaceStr));
					EventPublisher.instance().publish(eventIds.get(interfaceStr), webView, protocol);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
	}


}
