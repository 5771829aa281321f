/*
 * Computes the MD5 digest of UTF-8 text or raw bytes and renders it as 32 lowercase hex
 * characters.
 */
package cn.dallevan.base.httpdns.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求校验值：MD5，小写十六进制
 */
public class HashUtil {

    public static String hash(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255, so %02x prints exactly two
                // digits; byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
