/*
 * Null-tolerant emptiness checks, and a join that puts the separator only between items.
 */
package cn.dallevan.base.httpdns.core.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * join({"a","b"}, ",") gives "a,b"; an empty array gives "", and null items appear as "null".
     */
    public static String join(String[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
