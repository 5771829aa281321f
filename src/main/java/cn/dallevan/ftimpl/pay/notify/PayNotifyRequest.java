package cn.dallevan.ftimpl.pay.notify;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;

/**
 * pay.notify.pay: tells the server a channel payment of the order has finished, with the login
 * token.
 */
public class PayNotifyRequest extends ProtocolRequest {

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("orderId")
    private String orderId;

    @Override
    public void init(SDKParams params) {
        token = SDKParams.get(params, "token", "");
        orderId = SDKParams.get(params, "dsOrderId", "");
    }
}
