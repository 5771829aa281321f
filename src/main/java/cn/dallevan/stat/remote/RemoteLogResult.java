package cn.dallevan.stat.remote;

import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Answer to log.collect.sdklog: only its state is read (success, message).
 */
public class RemoteLogResult extends BaseResponse {

    public RemoteLogResult() {
    }

    @Override
    protected boolean onSuccessData(JsonObject data) {
        return true;
    }
}
