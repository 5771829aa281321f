package cn.dallevan.downloadlib.util;

import java.io.Closeable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the download library.
 */
public final class CommonUtils {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    private CommonUtils() {
    }

    /** Whether host is a literal IPv4 or IPv6 address rather than a name. */
    public static boolean isIpAddress(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        // URL.getHost() gives IPv6 literals in brackets, and only they hold ':'
        if (host.indexOf(':') >= 0) {
            return true;
        }
        Matcher m = IPV4.matcher(host);
        if (!m.matches()) {
            return false;
        }
        for (int i = 1; i <= 4; i++) {
            if (Integer.parseInt(m.group(i)) > 255) {
                return false;
            }
        }
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
