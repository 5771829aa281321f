package cn.dallevan.base.security;

/**
 * The encoding one request was sent with: its mode and the key (type, id and bytes) its body was
 * encrypted with. The reply to that request is decoded with the same spec. Key type "none" means
 * no key was held and the body went without a cipher.
 */
public class EncryptSpec {
	private final EncryptMode mode;
	private final String keyType;
	private final String keyId;
	private final byte[] key;

	public EncryptSpec(EncryptMode mode, String keyType, String keyId, byte[] key) {
		this.mode = mode;
		this.keyType = keyType;
		this.keyId = keyId;
		this.key = key;
	}

	public EncryptMode getMode() {
		return mode;
	}

	public String getKeyType() {
		return keyType;
	}

	public String getKeyId() {
		return keyId;
	}

	public byte[] getKey() {
		return key;
	}
}
