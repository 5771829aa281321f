package cn.melbenex.sdk.net.host;

/**
 * 给出某个上报对象 (objName) 的服务器地址，以 '/' 结尾。
 */
public interface HostProvider {
    String getHost(String objName);
}
