package cn.dallevan.ftimpl.crypto;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The transport cipher of the SDK's server calls, shared by the main SDK, XData and the stand-in
 * server. Key type "aes": AES/CBC/PKCS5Padding under the session key, a fresh random IV written in
 * front of the cipher text. Key type "none": no key is held yet, the bytes go as they are.
 * The session key handed out by system.getSecurityKey is held here once KeyUpdater installs it.
 */
public class BodyCodec {
	public static final int VERSION = 1;
	public static final String KEY_TYPE_AES = "aes";
	public static final String KEY_TYPE_NONE = "none";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;
	private static final SecureRandom random = new SecureRandom();

	private static volatile EncryptSpec heldKey;

	/**
	 * Holds a session key; later bodies are encrypted with it.
	 */
	public static void install(String keyType, String keyId, byte[] key) {
		if (!KEY_TYPE_AES.equals(keyType)) {
			throw new IllegalArgumentException("unsupported key type: " + keyType);
		}
		heldKey = new EncryptSpec(EncryptMode.RA, keyType, keyId, key.clone());
	}

	/**
	 * The spec a new body is sent with: the held key, or no cipher while none is held.
	 */
	public EncryptSpec newSpec(EncryptMode mode) {
		EncryptSpec key = heldKey;
		if (key == null) {
			return new EncryptSpec(mode, KEY_TYPE_NONE, "", null);
		}
		return new EncryptSpec(mode, key.getKeyType(), key.getKeyId(), key.getKey());
	}

	/**
	 * Null when the bytes cannot be encrypted with the spec's key.
	 */
	public byte[] encrypt(byte[] plain, EncryptSpec spec) {
		if (KEY_TYPE_NONE.equals(spec.getKeyType())) {
			return plain;
		}
		try {
			byte[] iv = new byte[IV_SIZE];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			byte[] out = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null when the bytes do not decrypt under the spec's key.
	 */
	public byte[] decrypt(byte[] data, EncryptSpec spec) {
		if (KEY_TYPE_NONE.equals(spec.getKeyType())) {
			return data;
		}
		if (data == null || data.length <= IV_SIZE || spec.getKey() == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"), new IvParameterSpec(data, 0, IV_SIZE));
			return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
