package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Xiaomi SDK's pay result callback (see MiCommplatform): 0 paid, -18004 not paid.
 */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
