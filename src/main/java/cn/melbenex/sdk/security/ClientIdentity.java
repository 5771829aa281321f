package cn.melbenex.sdk.security;

import cn.dallevan.ftimpl.crypto.BodyCodec;

/**
 * What XData's request envelope says about the client side of the transport: its version (v),
 * the same as the main SDK's.
 */
public class ClientIdentity {
    private static final ClientIdentity instance = new ClientIdentity();

    public static ClientIdentity getInstance() {
        return instance;
    }

    public int getVersion() {
        return BodyCodec.VERSION;
    }
}
