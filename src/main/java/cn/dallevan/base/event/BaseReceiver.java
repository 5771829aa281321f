/*
 * Receives events from the global EventPublisher. The constructor attaches each new receiver, and
 * detach removes it. The default handle finds this class's @Subscribe methods whose event list
 * contains the number and invokes each one.
 */
package cn.dallevan.base.event;

import java.lang.reflect.Method;

/**
 * 事件接收者，创建时挂载到 EventPublisher.instance()。
 * 默认的 handle 调用与事件编号匹配的 @Subscribe 方法：方法参数少于事件参数时取前几个，多于时补 null。
 */
public class BaseReceiver {

    public BaseReceiver() {
        EventPublisher.instance().attach(this);
    }

    public void detach() {
        EventPublisher.instance().detach(this);
    }

    protected boolean handle(int event, Object... args) {
        boolean handled = false;
        // getDeclaredMethods lists only the runtime class's own methods, so @Subscribe methods
        // declared in a superclass are not found.
        for (Method method : getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || !contains(subscribe.event(), event)) {
                continue;
            }
            // Args ("a", 1, true) give a two-parameter method ("a", 1) and a four-parameter method
            // ("a", 1, true, null).
            Object[] params = new Object[method.getParameterTypes().length];
            System.arraycopy(args, 0, params, 0, Math.min(params.length, args.length));
            try {
                method.setAccessible(true);
                method.invoke(this, params);
                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    private static boolean contains(int[] events, int event) {
        for (int e : events) {
            if (e == event) {
                return true;
            }
        }
        return false;
    }
}
