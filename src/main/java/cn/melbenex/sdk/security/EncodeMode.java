package cn.melbenex.sdk.security;

/**
 * XData's name for the transport encoding mode (see cn.dallevan.base.security.EncryptMode): RA is
 * the cipher alone, GZ_RA a gzipped plain text under the cipher.
 */
public enum EncodeMode {
    RA,
    GZ_RA
}
