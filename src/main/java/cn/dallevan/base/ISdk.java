/*
 * Declares what an SDK implementation provides. It has game-facing calls that take the game's
 * activity and an SDKParams, a call by method name for further operations, and lifeCycle for the
 * host activity's callbacks.
 */
package cn.dallevan.base;

import android.app.Activity;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

public interface ISdk {

    void init(Activity activity, SDKParams params);

    void login(Activity activity, SDKParams params);

    void logout(Activity activity, SDKParams params);

    void pay(Activity activity, SDKParams params);

    void exit(Activity activity, SDKParams params);

    void setRoleData(Activity activity, SDKParams params);

    void call(String method, Activity activity, SDKParams params);

    void checkProtocol();

    IActivityLifeCycle lifeCycle();
}
