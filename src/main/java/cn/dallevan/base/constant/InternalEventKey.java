/*
 * Event numbers used on the internal event bus, grouped by range. 100xx are init, order and token
 * pay results, and 102xx is the exit choice. 103xx are H5 page messages, and 104xx is remote
 * login.
 */
package cn.dallevan.base.constant;

/**
 * SDK 内部与渠道之间的事件编号。
 */
public class InternalEventKey {
    public static final int FT_INIT_SUCC = 10001;
    public static final int FT_INIT_FAILED = 10002;
    public static final int FT_CREATE_ORDER_SUCC = 10003;
    public static final int FT_CREATE_ORDER_FAILED = 10004;
    public static final int FT_TOKEN_PAY_SUCC = 10005;
    public static final int FT_TOKEN_PAY_FAILED = 10006;
    public static final int FT_EXIT_QUIT = 10201;
    public static final int FT_EXIT_STAY = 10202;
    public static final int H5_ROLE_DATA = 10301;
    public static final int H5_CLOSE = 10302;
    public static final int H5_REPORT = 10303;
    public static final int H5_REQUEST_SERVICE = 10304;
    public static final int H5_USER_INFO = 10305;
    public static final int FT_REMOTE_LOGIN_SUCC = 10401;
}
