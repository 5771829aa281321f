package cn.melbenex.sdk.security;

import android.util.Pair;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.ftimpl.crypto.BodyCodec;

/**
 * XData's side of the transport cipher: the main SDK's BodyCodec, under the session key it holds
 * (no cipher while none is held).
 */
public class CipherProvider {
    private static final BodyCodec codec = new BodyCodec();

    /**
     * The encrypted bytes and how they were encrypted; null when they cannot be encrypted.
     */
    public Pair<CipherResult, byte[]> encrypt(byte[] src) {
        EncryptSpec spec = codec.newSpec(EncryptMode.RA);
        byte[] encrypted = codec.encrypt(src, spec);
        if (encrypted == null) {
            return null;
        }
        return new Pair<>(new CipherResult(spec), encrypted);
    }

    /**
     * Decrypts a reply to a body encrypted with result (the Base64-decoded "d" of {"c":1,"d":..});
     * null when it does not decrypt. A GZ_RA result's plain text is still gzipped.
     */
    public byte[] decrypt(byte[] data, CipherResult result) {
        return codec.decrypt(data, result.getSpec());
    }
}
