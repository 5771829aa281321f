package cn.dallevan.base.security;

/**
 * How a request body and its reply are encoded: RA is the cipher alone, GZ_RA gzips the plain
 * text before the cipher (and the reply is gunzipped after it). The name is sent as the df query
 * value.
 */
public enum EncryptMode {
	RA,
	GZ_RA
}
