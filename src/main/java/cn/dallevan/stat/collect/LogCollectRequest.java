package cn.dallevan.stat.collect;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;
import cn.dallevan.stat.model.LogStructure;

/**
 * log.collect.sdklog: uploads a batch of SDK logs (AcLogReporter's dataStructure).
 */
public class LogCollectRequest extends ProtocolRequest {

    @Expose
    @SerializedName("dataStructure")
    private LogStructure dataStructure;

    @Override
    public void init(SDKParams params) {
        dataStructure = SDKParams.get(params, "dataStructure", null);
    }
}
