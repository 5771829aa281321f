package cn.dallevan.channel.mi.login;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

/**
 * Gson maps JSON keys "uid" and "session" onto these fields.
 */
public class CheckLoginEx {
    @SerializedName("uid")
    @Expose
    public String mUid;

    @SerializedName("session")
    @Expose
    public String mSession;
}
