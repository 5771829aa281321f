package cn.dallevan.base.remote;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each request code to the request class that sends it, read from the static String fields
 * of a config class that carry @RemoteRequestKey (RemoteObjName).
 */
public class ApiConfig {
	/**
	 * Codes not in the table (the service codes an H5 page names) are sent by the class of this
	 * code, which carries the page's own payload.
	 */
	private static final String DYNAMIC_REQUEST = "dynamic.request";

	private static final ApiConfig instance = new ApiConfig();

	private final Map<String, Class<? extends RemoteRequest>> requestClasses = new HashMap<>();

	public static ApiConfig getInstance() {
		return instance;
	}

	public synchronized void init(Class configClass) {
		requestClasses.clear();
		for (Field field : configClass.getDeclaredFields()) {
			RemoteRequestKey key = field.getAnnotation(RemoteRequestKey.class);
			if (key == null || !Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
				continue;
			}
			try {
				field.setAccessible(true);
				requestClasses.put((String) field.get(null), key.clasz());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The request class of the code; null when neither the code nor dynamic.request is known.
	 */
	public synchronized Class<? extends RemoteRequest> getRequestClass(String code) {
		Class<? extends RemoteRequest> requestClass = requestClasses.get(code);
		return requestClass != null ? requestClass : requestClasses.get(DYNAMIC_REQUEST);
	}
}
