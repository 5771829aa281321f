package cn.dallevan.base.remote;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.dns.RemoteDns;
import cn.dallevan.base.utils.UIHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * One call of a request code: builds the code's request class (ApiConfig) from the params, POSTs it
 * off the calling thread, parses the reply into a new T and hands T to the callback on the main
 * thread. A call that gets no reply still delivers a T, parsed from a null body (state -1).
 */
public class RemoteObject<T extends RemoteResponse> {

	public interface GetCallback<T> {
		void done(T response);
	}

	private static OkHttpClient httpClient;
	private static RemoteDns httpClientDns;

	private final String code;
	private final Class<T> responseClass;
	private final SDKParams params;

	private RemoteObject(String code, Class<T> responseClass, SDKParams params) {
		this.code = code;
		this.responseClass = responseClass;
		this.params = params;
	}

	public static <T extends RemoteResponse> RemoteObject<T> create(String code, Class<T> responseClass, SDKParams params) {
		return new RemoteObject<>(code, responseClass, params);
	}

	public void fetch(final GetCallback<T> callback) {
		final T response = newResponse();
		final RemoteRequest request = newRequest();
		String url = null;
		RequestBody body = null;
		if (request != null) {
			request.init(params);
			url = request.getURL(code);
			body = request.getBody();
		}
		if (url == null || body == null) {
			deliver(response, null, request, callback);
			return;
		}

		Request httpRequest = new Request.Builder().url(url).post(body).build();
		httpClient().newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				deliver(response, null, request, callback);
			}

			@Override
			public void onResponse(Call call, Response httpResponse) {
				byte[] bytes = null;
				try (ResponseBody responseBody = httpResponse.body()) {
					if (httpResponse.isSuccessful() && responseBody != null) {
						bytes = responseBody.bytes();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				deliver(response, bytes, request, callback);
			}
		});
	}

	private void deliver(final T response, byte[] body, RemoteRequest request, final GetCallback<T> callback) {
		response.parseBody(body, request != null ? request.getEncryptSpec() : null, code);
		UIHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.done(response);
			}
		});
	}

	private T newResponse() {
		try {
			return responseClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create response " + responseClass.getName(), e);
		}
	}

	/**
	 * Null when the code has no request class or it cannot be created; the call then fails as a
	 * network error.
	 */
	private RemoteRequest newRequest() {
		Class<? extends RemoteRequest> requestClass = RemoteClient.getInstance().getNetworkConfig().getRequestClass(code);
		if (requestClass == null) {
			return null;
		}
		try {
			return requestClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One client for all calls, rebuilt when RemoteClient has been initialised again.
	 */
	private static synchronized OkHttpClient httpClient() {
		RemoteClient remoteClient = RemoteClient.getInstance();
		RemoteDns dns = remoteClient.getDns();
		if (httpClient == null || httpClientDns != dns) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder().dns(dns);
			for (Interceptor interceptor : remoteClient.getInterceptors()) {
				builder.addInterceptor(interceptor);
			}
			httpClient = builder.build();
			httpClientDns = dns;
		}
		return httpClient;
	}
}
