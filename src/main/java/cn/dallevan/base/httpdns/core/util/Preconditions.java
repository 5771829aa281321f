/*
 * Returns the reference unchanged, or throws NullPointerException naming it, e.g. "host must not
 * be null".
 */
package cn.dallevan.base.httpdns.core.util;

/**
 * 参数检查
 */
public class Preconditions {

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return reference;
    }
}
