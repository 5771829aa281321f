/*
 * Runtime-retained method marker read by BaseReceiver.handle; one method may list several event
 * numbers.
 */
package cn.dallevan.base.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 BaseReceiver 中处理事件的方法，event 为要接收的事件编号。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int[] event();
}
