package cn.melbenex.sdk.security;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;

/**
 * How one XData body was encrypted: the key (type and id go into the envelope's k and i) and the
 * encode mode. The reply to that body is decrypted with it (CipherProvider.decrypt).
 */
public class CipherResult {
    private final EncryptSpec spec;
    private EncryptMode encodeMode = EncryptMode.RA;

    CipherResult(EncryptSpec spec) {
        this.spec = spec;
    }

    EncryptSpec getSpec() {
        return spec;
    }

    public void setEncodeMode(EncryptMode encodeMode) {
        this.encodeMode = encodeMode;
    }

    public EncryptMode getEncodeMode() {
        return encodeMode;
    }

    public String getKeyId() {
        return spec.getKeyId();
    }

    public String getKeyType() {
        return spec.getKeyType();
    }
}
