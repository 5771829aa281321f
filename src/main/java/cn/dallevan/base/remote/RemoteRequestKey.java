package cn.dallevan.base.remote;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request-code constant of a config class (RemoteObjName) with the request class that
 * sends that code. ApiConfig reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RemoteRequestKey {
	Class<? extends RemoteRequest> clasz();
}
