package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the Xiaomi SDK's exit callback (see MiCommplatform): 10001 means exit confirmed.
 */
public interface OnExitListner {
    void onExit(int code);
}
