package cn.dallevan.ftimpl.login.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;

/**
 * account.login: has the server check the channel login, sending the uid and session of the
 * channel's objCheckLoginEx JSON (and nothing else of the params, which hold the Activity).
 */
public class AccountLoginRequest extends ProtocolRequest {

    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("session")
    private String session;

    @Override
    public void init(SDKParams params) {
        JsonObject checkLoginEx = GsonUtil.toJsonObject(SDKParams.get(params, "objCheckLoginEx", ""));
        if (checkLoginEx != null) {
            uid = text(checkLoginEx.get("uid"));
            session = text(checkLoginEx.get("session"));
        }
    }

    private static String text(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
