package cn.dallevan.ftimpl.pay.order;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply of pay.order.create: the server order id and ex, the extra order data the channel reads
 * (for example channelProductId).
 */
public class CreateOrderResponse extends BaseResponse {
    private Data data;

    @Override
    protected boolean onSuccessData(JsonObject json) {
        data = GsonUtil.gson().fromJson(json, Data.class);
        return data != null;
    }

    /**
     * Null when the reply had no data object.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("orderId")
        private String orderId;//服务端订单号

        @Expose
        @SerializedName("ex")
        private JsonObject ex;//订单扩展信息

        public String getOrderId() {
            return orderId;
        }

        /**
         * Always a JSON object, empty when the server sent none, so its text parses as a JSON
         * object on the channel side.
         */
        public JsonObject getEx() {
            return ex != null ? ex : new JsonObject();
        }
    }
}
