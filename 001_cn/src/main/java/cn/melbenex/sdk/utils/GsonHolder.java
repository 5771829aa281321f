package cn.melbenex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 共用的 Gson：只序列化带 @Expose 的字段，请求构造器的内部字段不会进入报文。
 */
public class GsonHolder {
	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static Gson getGson() {
		return gson;
	}

	/**
	 * 解析 JSON 对象文本；null、无法解析或不是对象时返回 null
	 */
	public static JsonObject toJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
