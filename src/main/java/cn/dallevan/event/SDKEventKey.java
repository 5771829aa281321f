/*
 * Event numbers 1 to 11 pair success and failure for init, login, pay and a generic call, plus
 * logout success and exit success or cancel; each number is distinct.
 */
package cn.dallevan.event;

/**
 * 游戏通过 @Subscribe(event = ...) 接收的事件编号。
 */
public class SDKEventKey {
    public static final int ON_INIT_SUCC = 1;
    public static final int ON_INIT_FAILED = 2;
    public static final int ON_LOGIN_SUCC = 3;
    public static final int ON_LOGIN_FAILED = 4;
    public static final int ON_LOGOUT_SUCC = 5;
    public static final int ON_PAY_SUCC = 6;
    public static final int ON_PAY_FAILED = 7;
    public static final int ON_EXIT_SUCC = 8;
    public static final int ON_EXIT_CANCELED = 9;
    public static final int ON_CALL_SUCC = 10;
    public static final int ON_CALL_FAILED = 11;
}
