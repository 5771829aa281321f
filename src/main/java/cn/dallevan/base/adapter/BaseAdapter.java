/*
 * Base for adapters that report results as events; publish hands the event number and arguments to
 * the publisher given at construction.
 */
package cn.dallevan.base.adapter;

import cn.dallevan.base.event.IEventPublisher;

public abstract class BaseAdapter {
    protected IEventPublisher mEventPublisher;

    public BaseAdapter(IEventPublisher publisher) {
        this.mEventPublisher = publisher;
    }

    protected void publish(int event, Object... args) {
        mEventPublisher.publish(event, args);
    }
}
