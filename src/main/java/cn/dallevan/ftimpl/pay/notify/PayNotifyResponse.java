package cn.dallevan.ftimpl.pay.notify;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply of pay.notify.pay: the balance and rate the server reports after a pay notice.
 */
public class PayNotifyResponse extends BaseResponse {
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
        @SerializedName("balance")
        private long balance;//余额

        @Expose
        @SerializedName("rate")
        private int rate;//兑换比例

        public long getBalance() {
            return balance;
        }

        public int getRate() {
            return rate;
        }
    }
}
