package cn.dallevan.base.remote;

import cn.dallevan.base.security.EncryptSpec;

/**
 * One server reply. parseBody gets the raw HTTP body (null when the request failed), the
 * request's EncryptSpec and the request code.
 */
public interface RemoteResponse {
	void parseBody(byte[] body, EncryptSpec encryptSpec, String sceneCode);

	boolean success();

	int stateCode();

	String message();

	String composeMsg();
}
