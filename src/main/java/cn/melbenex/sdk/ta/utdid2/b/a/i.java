package cn.melbenex.sdk.ta.utdid2.b.a;

import cn.dallevan.ta.utdid2.common.utils.StringUtils;

/**
 * StringUtils under the short name the second DualPreferences copy (c.a.c) calls: a = isEmpty.
 */
public class i extends StringUtils {

    public static boolean a(String str) {
        return isEmpty(str);
    }
}
