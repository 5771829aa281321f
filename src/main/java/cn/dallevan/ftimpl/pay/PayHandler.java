/*
 * Sends two remote requests, order creation and the after-payment notify, and reports each outcome
 * through the listener held by BizHandler, adding server-returned fields to postParams before the
 * callback. On a busy reply either flow calls itself again with the caller's original params, and
 * both flows count those retries in the one retryCount field, so they share a single retry budget
 * for the handler's life. handle always throws a RuntimeException, so callers must use createOrder
 * or notifyYsdkPay directly.
 */
package cn.dallevan.ftimpl.pay;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.security.CryptoProvider;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.pay.notify.PayNotifyResponse;
import cn.dallevan.ftimpl.pay.order.CreateOrderResponse;

import java.io.InputStream;

public class PayHandler extends BizHandler {

    private static final String logTag = "Pay";

    /**
     * Only ever incremented in this class, and by both flows, so busy replies in createOrder use
     * up retries for notifyYsdkPay too.
     */
    private int retryCount = 0;
    /**
     * With 3, a busy reply raises retryCount to 1 and then 2 with a retry each time; the third
     * raises it to 3, which is not below 3, so that attempt reports failure. That makes three
     * requests in total.
     */
    private int maxRetries = 3;


    public PayHandler(IEventPublisher publisher, Listener listener) {
        super(publisher, listener);
    }

    @Override
    protected void handle(Activity activity, SDKParams params) {
        throw new RuntimeException("\u672a\u5b9e\u73b0");
    }


    /**
     * 创建订单，系统繁忙时重试
     *
     * @param activity
     * @param params
     */
    public void createOrder(final Activity activity, final SDKParams params) {
        RemoteObject<CreateOrderResponse> obj = RemoteObject.create("pay.order.create", CreateOrderResponse.class, params);
        // Result fields go into postParams, built from params, while any retry is started with the
        // unchanged params.
        final SDKParams postParams = new SDKParams(params);
        obj.fetch(new RemoteObject.GetCallback() {
            @Override
            public void done(Object o) {
                    handleCreateOrder((CreateOrderResponse) o);
            }

            public void handleCreateOrder(CreateOrderResponse res) {
                LogHelper.d("pay createOrderID callback");

                if (res.success()) {
                    LogHelper.d("createOrderID success");
                    LogHelper.stat(BizStat.FT_REMOTE_PAY).setResCode(res.stateCode()).reportStat();
                    // On success the listener gets dsOrderId and payCallbackURL, plus ex only when
                    // the server returned it.
                    postParams.put("dsOrderId", res.getData().getOrderId());
                    // This can be null when the cache is empty and the bundled file cannot be
                    // opened.
                    postParams.put("payCallbackURL", getCallbackUrl(activity));
                    if (res.getData().getEx() != null) {
                        postParams.put("ex", res.getData().getEx().toString());
                    }
                    LogHelper.d("call channel create");
                    listener.onSuccess(postParams);
                } else {
                    LogHelper.d("createOrderID faile");
                    int code = res.stateCode();
                    // -1 is reported as a network error with no retry; 5000000 and 5000003 retry
                    // while the budget lasts; any other code is a plain failure.
                    switch (res.stateCode()) {
                        case -1: { //网络异常
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).netError().reportStat();
                            break;
                        }
                        case 5000000:
                        // The return after a retry skips onFailed, so the listener hears only from
                        // the last attempt; once the budget is spent, control reaches the break
                        // below and the failure path runs.
                        case 5000003:{ //系统繁忙，重试
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).markFail().setResCode(code).reportStat();
                            retryCount++;
                            if (retryCount < maxRetries) {
                                createOrder(activity, params);
                                return;
                            }
                        }
                        break;
                        default://支付失败
                        {
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).markFail().setResCode(code).reportStat();
                        }
                        break;
                    }
                    // The same message goes under two keys, payFailedMsg and reason.
                    postParams.put("payFailedMsg", res.composeMsg());
                    postParams.put("reason", res.composeMsg());
                    listener.onFailed(postParams);
                }
            }
        });
    }


    /**
     * 支付后通知服务端，系统繁忙时重试
     *
     * @param activity
     * @param params
     */

    public void notifyYsdkPay(final Activity activity, final SDKParams params) {
        // Same flow as createOrder: one request, then a retry on a busy reply or a single listener
        // callback with the result fields.
        RemoteObject<PayNotifyResponse> notifyObj = RemoteObject.create("pay.notify.pay", PayNotifyResponse.class, params);
        final SDKParams postParams = new SDKParams(params);
        notifyObj.fetch(new RemoteObject.GetCallback() {

            @Override
            public void done(Object o) {
                handleNotify((PayNotifyResponse) o);
            }
            public void handleNotify(PayNotifyResponse res) {
                LogHelper.d("pay YSDK callback");

                if (res.success()) {
                    LogHelper.d("pay YSDK success");
                    LogHelper.stat(BizStat.FT_REMOTE_PAY).setResCode(res.stateCode()).reportStat();

                    // On success the balance and rate from the response are added for the
                    // listener.
                    postParams.put("ysdkBlance", res.getData().getBalance());
                    postParams.put("ysdkRate", res.getData().getRate());
                    LogHelper.d("call pay YSDK SUCC" + String.valueOf(postParams));
                    listener.onSuccess(postParams);
                } else {
                    LogHelper.d("pay YSDK failed");
                    switch (res.stateCode()) {
                        case -1: { //网络异常
                            // Unlike the network branch in createOrder, this one also marks the
                            // stat failed and records the state code.
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).markFail().setResCode(res.stateCode()).reportStat();
                            LogHelper.d("YSDK pay network error");
                            break;
                        }
                        case 5000000:
                        case 5000003: { //系统繁忙，重试
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).markFail().setResCode(res.stateCode()).reportStat();
                            LogHelper.d("YSDK pay network or system busy,try again:" + retryCount);
                            retryCount++;
                            if (retryCount < maxRetries) {
                                notifyYsdkPay(activity, params);
                                return;
                            }
                        }
                        break;
                        default://支付失败
                        {
                            LogHelper.stat(BizStat.FT_REMOTE_PAY).putExtra("reason", res.composeMsg()).markFail().setResCode(res.stateCode()).reportStat();
                        }
                        break;
                    }
                    postParams.put("payFailedMsg", res.composeMsg());
                    postParams.put("reason", res.composeMsg());
                    listener.onFailed(postParams);
                }
            }
        });

    }

    /**
     * 获取游戏回调地址：优先读取本地缓存，否则读取内置文件解码后缓存
     *
     * @param activity
     */
    private String getCallbackUrl(Activity activity) {
        // The URL is read from the persisted cache first; only on a miss is the bundled asset
        // read, decrypted and stored, so later calls skip the file. If the asset stream is null,
        // nothing is cached and the result is null.
        String callbackUrl = PersistStore.get("ft_game_callback_url", null);
        if (callbackUrl == null) {
            LocalFile fc = new LocalFile(activity, AssetConfig.callbackUrlFile);
            InputStream in = fc.toInputStream();
            if (in != null) {
                byte[] tempBytes = CryptoProvider.getInstance().decrypt(StreamUtil.readAndClose(in));
                // The String constructor without a charset decodes the bytes with the platform
                // default charset.
                callbackUrl = new String(tempBytes);
                PersistStore.put("ft_game_callback_url", callbackUrl);
            }
        }

        return callbackUrl;
    }
}
