/*
 * Holds a uid and session pair that Gson maps to and from the JSON keys "uid" and "session".
 */
package cn.dallevan.channel.mi.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckLoginEx {
    @SerializedName("uid")
    @Expose
    public String mUid;

    @SerializedName("session")
    @Expose
    public String mSession;
}
