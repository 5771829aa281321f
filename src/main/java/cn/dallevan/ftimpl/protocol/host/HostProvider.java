package cn.dallevan.ftimpl.protocol.host;

/**
 * Gives the base URL of the server that answers a request code.
 */
public interface HostProvider {
    String getHost(String code);
}
