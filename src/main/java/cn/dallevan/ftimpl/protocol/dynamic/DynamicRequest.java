package cn.dallevan.ftimpl.protocol.dynamic;

import com.google.gson.JsonObject;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;

/**
 * dynamic.request, and every service code an H5 page names: the payload is the page's own data
 * object (params "json"), sent as it is.
 */
public class DynamicRequest extends ProtocolRequest {

    private JsonObject payload;

    @Override
    public void init(SDKParams params) {
        Object json = SDKParams.get(params, "json", null);
        payload = json == null ? null : GsonUtil.toJsonObject(json.toString());
    }

    @Override
    protected Object getRequestParams() {
        return payload != null ? payload : new JsonObject();
    }
}
