package cn.dallevan.base.httpdns.core.util;

import java.io.IOException;
import java.io.InputStream;

import cn.dallevan.base.stream.StreamUtil;

/**
 * 流读取
 */
public class StreamUtils {

    /**
     * 读完并关闭输入流
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        return StreamUtil.readBytes(in);
    }
}
