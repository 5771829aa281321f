/*
 * Adapts MiCommplatform to the BaseChannelImpl hooks for init, login, pay, logout, role data and
 * exit. Login, pay and exit pass the SDK's integer result codes to the base class's success and
 * failure reports, while init and logout report straight away. The role stored by
 * channelSetRoleData is the state channelPay depends on. A pay succeeds only after role data has
 * arrived with an occasion other than exitGame.
 */
package cn.dallevan.channel.mi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.channel.mi.bean.Product;
import cn.dallevan.channel.mi.bean.RoleData;
import cn.dallevan.channel.mi.impl.BaseChannelImpl;
import cn.dallevan.channel.mi.login.CheckLoginEx;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

/**
 * Each hook runs on the Activity it is given. SDK callbacks capture the final product, sdkParams
 * and activity arguments for use when the result comes back.
 */
@KeepMe
public class ChannelSdk extends BaseChannelImpl {
    /**
     * Log tag for the login and pay messages below.
     */
    protected static final String TAG = "mi";
    /**
     * Latest non-null role passed to channelSetRoleData. It is null until then and again after an
     * exitGame occasion, and channelPay refuses to pay while it is null.
     */
    private RoleData mRoleData;
    private boolean notifyFTLoginSuccFlag;
    private static final String MI_SDK_VERSION_NAME = "3.2.1";
    /**
     * Set from boolRealNameOpen on each login that has parameters. It defaults to false.
     */
    private boolean canCallRealNameFunc=false;
    private static final long PAY_INTERVAL_THRESHOLD = 500l;

    public ChannelSdk(ISdk parent, IEventPublisher publisher) {
        super(parent, publisher);
        LogHelper.d("实例化：mi");
    }

    @Override
    protected void channelInit(Activity activity, SDKParams sdkParams, String screenType) throws Exception {
        channelInitSuccess();
        try {
            MiCommplatform.getInstance().onMainActivityCreate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void channelLogin(final Activity activity, SDKParams sdkParams) throws Exception {
        if(sdkParams != null){
            // With null sdkParams the value from an earlier login is kept.
            canCallRealNameFunc=sdkParams.get("boolRealNameOpen", false);
        }
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Code 0 passes uid and session on through notifyFTLoginSucc. -18006 returns with
                // no report, and every other code becomes a string error code with an empty
                // message.
                switch (code) {
                    case 0: {
                        String uid = accountInfo.getUid();
                        String session = accountInfo.getSessionId();
                        LogHelper.i(TAG, "登陆成功 uid=" + uid);
                        notifyFTLoginSucc(activity, String.valueOf(uid), session);
                    }
                    break;
                    case -18006:
                        break;
                    default:
                        channelLoginFailed(String.valueOf(code), "");
                }
            }
        });
    }

    @Override
    protected void channelPay(final Activity activity, final Product product, final SDKParams sdkParams) throws Exception {
        // Without role data the pay fails with code "-1" before any MiBuyInfo is built or the SDK
        // is called.
        if(mRoleData == null) {
            channelPayFailed(sdkParams, product.getOrderID(), "-1", "角色信息不能为空");
            return;
        }
        LogHelper.i(TAG, "请求渠道支付参数" + sdkParams);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(product.getOrderID());
        // productCount defaults to 1 when the parameter is absent.
        miBuyInfo.setCount(sdkParams.get("productCount", 1));
        // A malformed ex string makes the JSONObject constructor throw, and the exception leaves
        // through the throws clause before miUniPay is called.
        String ex = sdkParams.get("ex", "{}");
        // ex is parsed as a JSON object. Only an empty or missing channelProductId, or a missing
        // ex, selects the amount-based branch below.
        JSONObject exJson = new JSONObject(ex);
        String channelProductId = exJson.optString("channelProductId");

        if(TextUtils.isEmpty(channelProductId)){
            // callbackParam goes back to the game as cpUserInfo only in this amount-based branch.
            miBuyInfo.setCpUserInfo(product.getCallbackParam());
            // The amount is divided by 100 and the int cast drops the fraction, so 1299f gives
            // 12.99f and then 12.
            miBuyInfo.setAmount((int) (product.getAmount() / 100f));
            Bundle extraInfo = new Bundle();
            // The role fields are copied as strings under the keys the SDK reads: balance, vip,
            // lv, partyName, roleName, roleId and serverName.
            extraInfo.putString("balance", mRoleData.getGameMoney());
            extraInfo.putString("vip", mRoleData.getVipLevel());
            extraInfo.putString("lv", mRoleData.getRoleLevel());
            extraInfo.putString("partyName", mRoleData.getUnionName());
            extraInfo.putString("roleName", mRoleData.getRoleName());
            extraInfo.putString("roleId", mRoleData.getRoleID());
            extraInfo.putString("serverName",mRoleData.getServerName());
            miBuyInfo.setExtraInfo(extraInfo); // 设置角色信息
        } else{
            // 有渠道商品ID时按商品编码支付
            miBuyInfo.setProductCode(channelProductId);
            // Here the amount is fixed at 1, and neither callbackParam nor the role extra info is
            // attached.
            miBuyInfo.setAmount(1);
        }
        // Result codes: 0 reports success with the order ID. -18006 gives no callback, -18004
        // reports a cancel, and anything else reports a failure.
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        channelPaySuccess(sdkParams, product.getOrderID());
                        break;
                    case -18006:
                        break;
                    case -18004:
                        channelPayFailed(sdkParams, product.getOrderID(), String.valueOf(code), "购买取消");
                        break;
                    default:
                        channelPayFailed(sdkParams, product.getOrderID(), String.valueOf(code), "购买失败");
                        break;
                }
            }
        });
    }

    @Override
    protected void channelLogout(Activity activity) {
        channelLogoutSuccess(activity);
    }

    @Override
    protected void channelSetRoleData(Activity activity, RoleData roleData) {
        if (roleData != null) {
            // The role is stored before the occasion is checked, so every non-null roleData
            // replaces the old one. A null roleData is ignored and the previous role stays.
            mRoleData = roleData;
            String occasion = mRoleData.getOccasion();
            // These three occasions, like any other occasion except exitGame, leave the
            // just-stored role in place.
            if (RoleData.ENTER_GAME.equals(occasion) || RoleData.CREATE_ROLE.equals(occasion) || RoleData.UPDATES.equals(occasion)) {
            } else if ("exitGame".equals(occasion)) {
                // After exitGame, later pays fail with "-1" until new role data is set.
                mRoleData = null;
            }
        }
    }



    @Override
    protected void channelExit(final Activity activity, SDKParams sdkParams) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                LogHelper.d("errorCode===", code + "");
                // Only 10001 reports exit success, and any other code reports an exit failure.
                if (code == 10001) {
                    channelExitSuccess();
                } else {
                    channelExitFailed();
                }
            }
        });
    }

    @Override
    protected void mahatmaExitSuccess() {

    }


    /**
     * Packs uid and session into a CheckLoginEx and hands it to channelLoginSuccess along with the
     * activity.
     */
    private void notifyFTLoginSucc(Activity activity, String uid, String session) {
        CheckLoginEx checkLogin = new CheckLoginEx();
        checkLogin.mUid = uid;
        checkLogin.mSession = session;
        channelLoginSuccess(activity, checkLogin);
    }

    @Override
    protected void channelExtendCall(String api, Activity context, SDKParams args) {

    }

    @Override
    protected void notifyChannelRemoteLoginSuccess(SDKParams sdkParams) {

    }


}
