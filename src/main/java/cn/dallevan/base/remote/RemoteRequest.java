package cn.dallevan.base.remote;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.EncryptSpec;
import okhttp3.RequestBody;

/**
 * One server request: filled from its params, it gives the URL for its code, the encoded body, and
 * the EncryptSpec the reply is decoded with.
 */
public interface RemoteRequest {
	void init(SDKParams params);

	String getURL(String code);

	RequestBody getBody();

	EncryptSpec getEncryptSpec();
}
