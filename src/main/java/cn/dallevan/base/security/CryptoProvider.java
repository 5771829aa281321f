package cn.dallevan.base.security;

/**
 * Deliberately NOT a decoder. In the product this decodes the encoded files bundled with the SDK
 * (the default config asset, the callback-URL file); those files and their scheme are not shipped
 * here, so decode and decrypt throw UnsupportedOperationException and their callers fall back to
 * "no such file". The request/reply transport cipher is BodyCodec, not this class.
 */
public class CryptoProvider {
	private static final CryptoProvider instance = new CryptoProvider();

	public static CryptoProvider getInstance() {
		return instance;
	}

	public static CryptoProvider instance() {
		return instance;
	}

	public byte[] decode(byte[] data) {
		throw new UnsupportedOperationException("bundled encoded files are not decoded in this build");
	}

	public byte[] decrypt(byte[] data) {
		return decode(data);
	}
}
