package cn.melbenex.sdk.security;

import cn.dallevan.base.security.EncryptSpec;

/**
 * How one XData body was encrypted: the key (type and id go into the envelope's k and i) and the
 * encode mode. The reply to that body is decrypted with it (CipherProvider.decrypt).
 */
public class CipherResult {
    private final EncryptSpec spec;
    private EncodeMode encodeMode = EncodeMode.RA;

    CipherResult(EncryptSpec spec) {
        this.spec = spec;
    }

    EncryptSpec getSpec() {
        return spec;
    }

    public void setEncodeMode(EncodeMode encodeMode) {
        this.encodeMode = encodeMode;
    }

    public EncodeMode getEncodeMode() {
        return encodeMode;
    }

    public String getKeyId() {
        return spec.getKeyId();
    }

    public String getKeyType() {
        return spec.getKeyType();
    }
}
