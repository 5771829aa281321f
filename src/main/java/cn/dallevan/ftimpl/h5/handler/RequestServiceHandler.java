/*
 * Relays a page's server request. The H5_REQUEST_SERVICE receiver hands the request args and
 * callback id to forwardRequest, which runs a RequestTask for the service named in the args and
 * sends the CallbackResult back to the same WebView callback.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.h5.JsBridge;
import cn.dallevan.ftimpl.h5.protocol.H5Protocols;
import cn.dallevan.ftimpl.protocol.result.CallbackResult;

import org.json.JSONObject;

public class RequestServiceHandler {

	private static final String TAG = "H5RequestService";

	private static BaseReceiver receiver = new BaseReceiver() {
		@Subscribe(event = InternalEventKey.H5_REQUEST_SERVICE)
		private void onRequestService(WebView webView, H5Protocols.JsCallRequest protocol) {
			LogHelper.d(TAG, "h5请求服务端");
			forwardRequest(webView, protocol.getArgs(), protocol.getCallbackId());
		}
	};


	private static void forwardRequest(final WebView webView, JSONObject jsonRequest, final int callbackId) {
		// Success and failure send the result through the same callbackId, so the page can tell
		// them apart only by the result's content.
		Task.CallbackAdapter callBack = new Task.CallbackAdapter<CallbackResult>() {
			@Override
			public void onSuccess(CallbackResult obj) {
				JsBridge.sendCallbackResult(webView, obj, callbackId);
			}

			@Override
			public void onFailed(CallbackResult obj) {
				JsBridge.sendCallbackResult(webView, obj, callbackId);
			}
		};

		SDKParams params = new SDKParams();
		// optJSONObject gives null when "data" is missing or is not an object, so the service then
		// receives a null "json" parameter.
		params.put("json", jsonRequest.optJSONObject("data"));
		RequestTask<CallbackResult> requestServiceTask = new RequestTask<>(jsonRequest.optString("service"), CallbackResult.class, callBack);
		requestServiceTask.setParams(params);
		requestServiceTask.run();
	}

}
