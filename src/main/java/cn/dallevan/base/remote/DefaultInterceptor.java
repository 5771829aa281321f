package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Logs every server call: the URL going out, then the HTTP status and the time it took.
 */
public class DefaultInterceptor implements Interceptor {
	private static final String TAG = "RemoteHttp";

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		long start = System.currentTimeMillis();
		LogHelper.d(TAG, request.method() + " " + request.url());
		Response response = chain.proceed(request);
		LogHelper.d(TAG, response.code() + " " + request.url().encodedPath() + " in " + (System.currentTimeMillis() - start) + "ms");
		return response;
	}
}
