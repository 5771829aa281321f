package cn.dallevan.ftimpl.login.model;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply of account.login: data is the LoginTicket. data is parsed on failure as well, because a
 * refused login (state 4001100) carries rejectType, rejectMsg and rejectPage in it.
 */
public class CheckLoginResult extends BaseResponse {
    private LoginTicket loginTicket;

    @Override
    protected boolean onSuccessData(JsonObject data) {
        return parseTicket(data);
    }

    @Override
    protected boolean onFailureData(JsonObject data) {
        return parseTicket(data);
    }

    private boolean parseTicket(JsonObject data) {
        loginTicket = GsonUtil.gson().fromJson(data, LoginTicket.class);
        return loginTicket != null;
    }

    /**
     * Null when the reply had no data object.
     */
    public LoginTicket getLoginTicket() {
        return loginTicket;
    }
}
