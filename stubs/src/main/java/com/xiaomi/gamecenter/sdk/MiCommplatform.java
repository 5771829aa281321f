package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi game center SDK (the Xiaomi sign-in and billing service), which is not
 * part of this build. Only the members the Mi channel (cn.dallevan.channel.mi) calls are here.
 * Login signs in a local account: its uid is made once and kept in the app's preferences, and
 * every login opens a new session. Pay answers unpaid (-18004) unless a test sets another answer
 * with setPayResult. Exit answers 10001 (exit confirmed).
 */
public class MiCommplatform {
    /** 登录成功 */
    private static final int LOGIN_SUCCESS = 0;
    /** 支付取消（未支付） */
    private static final int PAY_CANCEL = -18004;
    /** 确认退出 */
    private static final int EXIT_CONFIRMED = 10001;

    private static final String ACCOUNT_PREFS = "mi_stand_in_account";
    private static final String KEY_UID = "uid";

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static volatile int payResult = PAY_CANCEL;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only: the answer of the following miUniPay calls (0 = paid).
     */
    public static void setPayResult(int code) {
        payResult = code;
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory() {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + new SecureRandom().nextInt(1000000000));
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        listener.finishLoginProcess(LOGIN_SUCCESS, new MiAccountInfo(uid, session));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payResult);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }
}
