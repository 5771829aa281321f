package cn.dallevan.downloadlib.parameter;

/**
 * A server a task downloads from. The first resource added to a task is its download URL, a
 * later one serves as the mirror of that URL's host.
 */
public class ServerResourceParam {
    public String mUrl;
    public int mResType = Constant.ResourceType.RES_TYPE_HTTPS;
}
