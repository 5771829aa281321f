package cn.dallevan.ftimpl;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;

/**
 * Base of the SDK's business flows (init, login, pay, exit): start() runs the flow, which reports
 * its outcome to the Listener.
 */
public abstract class BizHandler {

    public interface Listener {
        void onSuccess(SDKParams params);

        void onFailed(SDKParams params);
    }

    protected final IEventPublisher mEventPublisher;
    protected final Listener listener;

    public BizHandler(IEventPublisher eventPublisher, Listener listener) {
        this.mEventPublisher = eventPublisher;
        this.listener = listener;
    }

    protected abstract void handle(Activity activity, SDKParams params);

    public void start(Activity activity, SDKParams params) {
        handle(activity, params);
    }
}
