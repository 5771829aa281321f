/*
 * Singleton bus that keeps receivers in a copy-on-write list, so attach and detach may run while
 * an event is being delivered.
 */
package cn.dallevan.base.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：在发布线程上同步地把每个事件交给所有已挂载的接收者。
 */
public class EventPublisher implements IEventPublisher {
    private static final EventPublisher sInstance = new EventPublisher();
    private final CopyOnWriteArrayList<BaseReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public static EventPublisher instance() {
        return sInstance;
    }

    @Override
    public void attach(BaseReceiver receiver) {
        // A receiver attached twice is held once, so it handles each event once.
        mReceivers.addIfAbsent(receiver);
    }

    @Override
    public void detach(BaseReceiver receiver) {
        mReceivers.remove(receiver);
    }

    @Override
    public void publish(int event, Object... args) {
        // Null args become an empty array, so handle never receives null.
        Object[] safeArgs = args == null ? new Object[0] : args;
        // 返回值不影响分发，一个接收者的异常也不影响其他接收者
        for (BaseReceiver receiver : mReceivers) {
            // The loop walks a snapshot of the list; this check skips a receiver that an earlier
            // receiver detached during the same publish.
            if (!mReceivers.contains(receiver)) {
                continue;
            }
            try {
                receiver.handle(event, safeArgs);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
