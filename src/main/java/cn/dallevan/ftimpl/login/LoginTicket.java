/*
 * Gson model of the login ticket carried in CheckLoginResult, bound by the SerializedName keys.
 * LoginHandler stores token and userId, passes cpUserId and cpCreator to XDataManager, uses
 * rejectType and rejectPage to pick an intercept UI, and uses successPageInfo to decide on a
 * post-login page.
 */
package cn.dallevan.ftimpl.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginTicket {
    /**
     * pageClose value for a page that may not be closed.
     */
    public static final int PAGE_CLOSE_DISABLED = 2;
    /**
     * rejectType values that LoginHandler routes to the native intercept dialog (1) or to the H5
     * intercept page (2); TYPE_H5 shares the value 2 with PAGE_CLOSE_DISABLED but is compared with
     * a different field.
     */
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_H5 = 2;

    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("timeout")
    private long timeout;
    @Expose
    @SerializedName("cpUserId")
    private String cpUserId;
    @Expose
    @SerializedName("cpCreator")
    private String cpCreator;
    @Expose
    @SerializedName("rejectMsg")
    private String rejectMsg;
    /**
     * Stays 0 when the response omits it, which matches neither type and leads to the generic
     * login failure.
     */
    @Expose
    @SerializedName("rejectType")
    private int rejectType;
    @Expose
    @SerializedName("rejectPage")
    private String rejectPage;
    @Expose
    @SerializedName("successPageInfo")
    private SuccessPageInfo successPageInfo;

    public String getToken(){
        return token;
    }

    public int getRejectType() {
        return rejectType;
    }

    public String getRejectPage() {
        return rejectPage;
    }

    public SuccessPageInfo getSuccessPageInfo(){
        return successPageInfo;
    }

    public String getUserId(){
        return userId;
    }

    public long getTimeout(){
        return timeout;
    }

    public String getCpUserId(){
        return cpUserId;
    }

    public String getCpCreator(){
        return cpCreator;
    }

    public String getRejectMsg(){
        return rejectMsg;
    }

    /**
     * LoginHandler shows the success page only when this object exists and its pageUrl is
     * non-empty.
     */
    public class SuccessPageInfo{
        /**
         * 页面地址
         */
        @Expose
        @SerializedName("pageUrl")
        private String pageUrl;
        /**
         * 是否可关闭webview，1：可以关闭，2:不可以关闭
         */
        @Expose
        @SerializedName("pageClose")
        private int pageClose;

        public String getPageUrl() {
            return pageUrl;
        }

        public int getPageClose() {
            return pageClose;
        }
    }
}
