package cn.dallevan.ftimpl.login.token;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply of token.exchange: data is the renewed LoginTicket (token, userId, timeout).
 */
public class TokenResponse extends BaseResponse {
    private LoginTicket ticket;

    @Override
    protected boolean onSuccessData(JsonObject data) {
        ticket = GsonUtil.gson().fromJson(data, LoginTicket.class);
        return ticket != null;
    }

    /**
     * Null when the reply had no data object.
     */
    public LoginTicket getTicket() {
        return ticket;
    }
}
