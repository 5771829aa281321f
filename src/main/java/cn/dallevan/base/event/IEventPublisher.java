/*
 * Contract of the event bus: attach and detach receivers, and publish events to them.
 */
package cn.dallevan.base.event;

public interface IEventPublisher {

    void attach(BaseReceiver receiver);

    void detach(BaseReceiver receiver);

    void publish(int event, Object... args);
}
