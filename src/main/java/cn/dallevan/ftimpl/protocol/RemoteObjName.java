/*
 * Registry of remote object names. Each constant is a dotted name annotated with
 * @RemoteRequestKey, which binds it to the request class that serves it. PreInitializer hands this
 * class to RemoteClient.Config as its config class. It only holds constants.
 */
package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.remote.RemoteRequestKey;
import cn.dallevan.ftimpl.init.checkupdate.GameCheckRequest;
import cn.dallevan.ftimpl.init.config.ConfigCheckRequest;

public class RemoteObjName {
    /**
     * Always throws, even when invoked through reflection.
     */
    private RemoteObjName() {
        throw new IllegalAccessError("Do not call constructor of RemoteObjName.");
    }

    /**
     * Served by the base ProtocolRequest itself rather than a subclass.
     */
    @RemoteRequestKey(clasz = ProtocolRequest.class)
    // 安全密钥获取
    public static final String OBJ_GET_SECURITY_KEY = "system.getSecurityKey";
    @RemoteRequestKey(clasz = ConfigCheckRequest.class)
    // 配置检测
    public static final String OBJ_CONFIG_CHECK = "system.config.check";

    /**
     * 资源 - <strong>游戏版本检测</strong>
     */
    @RemoteRequestKey(clasz = GameCheckRequest.class)
    public static final String OBJ_GAME_CHECK = "res.game.check";

    // 日志收集
    @RemoteRequestKey(clasz = cn.dallevan.stat.collect.LogCollectRequest.class)
    public static final String OBJ_LOG_COLLECT = "log.collect.sdklog";

    // ** 用户模块 > 登录系列 **

    // **********************************************************************
    @RemoteRequestKey(clasz = cn.dallevan.ftimpl.login.account.AccountLoginRequest.class)
    // 账号登录
    public static final String OBJ_ACCOUNT_LOGIN = "account.login";
    @RemoteRequestKey(clasz = cn.dallevan.ftimpl.login.token.TokenExchangeRequest.class)
    // Token交换
    public static final String OBJ_TOKEN_EXCHANGE = "token.exchange";


    // ** 支付模块 > 业务 **

    // **********************************************************************
    @RemoteRequestKey(clasz = cn.dallevan.ftimpl.pay.order.CreateOrderRequest.class)
    // 创建订单
    public static final String OBJ_PAY_ORDER_CREATE = "pay.order.create";
    // ** 支付模块 > 回调 **

    // **********************************************************************
    @RemoteRequestKey(clasz = cn.dallevan.ftimpl.pay.notify.PayNotifyRequest.class)
    // 支付结果通知
    public static final String OBJ_PAY_NOTIFY = "pay.notify.pay";

    // 客户端公共 - 动态请求的接口
    @RemoteRequestKey(clasz = cn.dallevan.ftimpl.protocol.dynamic.DynamicRequest.class)
    public static final String OBJ_DYNAMIC_REQUEST = "dynamic.request";
}
