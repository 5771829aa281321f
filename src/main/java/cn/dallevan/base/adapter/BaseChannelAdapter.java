/*
 * Wraps another ISdk adapter and guards its initialization with a three-state machine, reporting
 * outcomes through event codes from BaseAdapter's publisher and through InitStat. init moves the
 * state to INITING before calling doInit, which forwards to the wrapped adapter. setRoleData
 * forwards the same way, while pay publishes an event instead of calling the wrapped adapter.
 */
package cn.dallevan.base.adapter;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.stat.init.InitStat;

public abstract class BaseChannelAdapter extends BaseAdapter implements ISdk {

    /**
     * 渠道adapter
     */
    protected ISdk mFTAdapter;
    /**
     * 初始化状态
     */
    protected InitState mInitState = InitState.NO_INIT;

    public BaseChannelAdapter(ISdk adapter, IEventPublisher publisher) {
        super(publisher);
        this.mFTAdapter = adapter;
    }

    @Override
    public void init(Activity activityMain, SDKParams params) {
        // A null params is replaced by an empty SDKParams, so doInit and the wrapped adapter
        // always receive a non-null object.
        if (params == null) {
            params = new SDKParams();
        }
        switch (mInitState) {
            case NO_INIT:
                try {
                    // The state is set before doInit runs, so a repeated init during that call
                    // falls into the INITING case and does nothing. Only a thrown exception puts
                    // it back to NO_INIT, and this class itself does not set INITED.
                    mInitState = InitState.INITING;
                    doInit(activityMain, params);
                } catch (Exception e) {
                    mInitState = InitState.NO_INIT;
                    publish(20002);
                    LogHelper.e("BaseChannelAdapter", "初始化时出现问题:"+e.getMessage());
                    //上报统计
                    InitStat.reportResult(false, 7104, null);
                }

                break;
            case INITED:
                publish(20001);
                break;
            case INITING:
                break;
            default:
                throw new IllegalStateException("Unkown state:" + mInitState);
        }
    }

    protected void doInit(Activity activityMain, SDKParams params) {
        if (mFTAdapter != null) {
            mFTAdapter.init(activityMain, params);
        } else {
            //sdk异常上报统计
            InitStat.reportResult(false, 7103, null);
        }
    }

    /**
     * 是否初始化成功
     */
    public boolean isInitSuccess() {
        return InitState.INITED.equals(this.mInitState);
    }

    @Override
    public void pay(Activity activityMain, SDKParams params) {
        // params must be non-null here, because put is called on it directly to attach the
        // activity before publishing.
        publish(20014, params.put("activityMain", activityMain));
    }

    @Override
    public void setRoleData(Activity activity, SDKParams params) {
        if (mFTAdapter != null) {
            mFTAdapter.setRoleData(activity, params);
        }
    }

}
