package cn.dallevan.ftimpl.protocol.result;

import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * A reply kept as it came: its state and the raw data object (on success or failure), for the
 * H5 page that asked for it.
 */
public class CallbackResult extends BaseResponse {
    private JsonObject data;

    @Override
    protected boolean onSuccessData(JsonObject data) {
        this.data = data;
        return true;
    }

    @Override
    protected boolean onFailureData(JsonObject data) {
        this.data = data;
        return true;
    }

    public JsonObject data() {
        return data;
    }
}
