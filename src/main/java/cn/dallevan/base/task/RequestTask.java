/*
 * Wraps one server call as a Task. execute builds a RemoteObject from the code, response class and
 * params, fetches it, and routes the response by success() to onSuccess or onFailed. Params must
 * be in place before run(): setParams replaces them, while addParams is allowed only while none
 * are set.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.remote.RemoteResponse;

/**
 * 服务端请求任务：以 code 对应的请求类发送参数，网络请求在后台线程进行，
 * 回调在主线程：响应成功时 onSuccess，否则 onFailed，两者都带非空的响应对象。
 */
public class RequestTask<T extends RemoteResponse> extends Task<T> {
	private final String code;
	private final Class<T> responseClass;
	private SDKParams params;

	public RequestTask(String code, Class<T> responseClass, Callback<T> callback) {
		super(callback);
		this.code = code;
		this.responseClass = responseClass;
	}

	public void setParams(SDKParams params) {
		this.params = params;
	}

	/**
	 * SDKParams 不能列出自身的条目，所以只能加到还没有参数的任务上。
	 */
	public void addParams(SDKParams params) {
		if (this.params != null) {
			throw new IllegalStateException("RequestTask already has params");
		}
		this.params = new SDKParams(params);
	}

	@Override
	protected void execute(final Callback<T> callback) {
		RemoteObject.create(code, responseClass, params).fetch(new RemoteObject.GetCallback<T>() {
			@Override
			public void done(T response) {
				// The response goes to the callback in both branches, so failure handlers can
				// still read its state code and message.
				if (response.success()) {
					callback.onSuccess(response);
				} else {
					callback.onFailed(response);
				}
			}
		});
	}
}
