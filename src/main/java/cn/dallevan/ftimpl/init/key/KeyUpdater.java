package cn.dallevan.ftimpl.init.key;

import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.crypto.BodyCodec;

/**
 * Installs a session key into BodyCodec, after which request bodies are encrypted with it. A key
 * is a type, an id and the key bytes; the server's text form (system.getSecurityKey) is
 * "type:hexId:hexKey", e.g. "aes:0a1b...:00112233...".
 */
public class KeyUpdater {

	public void update(String securityKey) {
		String[] parts = securityKey.split(":");
		if (parts.length != 3) {
			throw new IllegalArgumentException("malformed security key");
		}
		update(parts[0], StringUtil.fromHexString(parts[1]), StringUtil.fromHexString(parts[2]));
	}

	public void update(String keyType, byte[] keyId, byte[] key) {
		BodyCodec.install(keyType, toHex(keyId), key);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
