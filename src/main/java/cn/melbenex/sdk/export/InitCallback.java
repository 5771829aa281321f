package cn.melbenex.sdk.export;

/**
 * XDataSdk.onCreate 的结果回调；每次 onCreate 恰好回调其中一个方法一次。
 */
public interface InitCallback {
	void onSuccess();

	void onFailed(int errCode, String errMsg);
}
