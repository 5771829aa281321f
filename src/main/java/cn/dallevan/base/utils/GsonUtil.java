/*
 * Wraps Gson and JsonParser. One shared Gson that only serializes @Expose fields, null-returning
 * parse helpers for text and UTF-8 bytes, and a reader for keys in SystemConfig's merged client
 * config that returns values as plain text.
 */
package cn.dallevan.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import cn.dallevan.base.config.SystemConfig;

/**
 * Gson 工具。gson() 只序列化带 @Expose 的字段（请求对象里还有不上送的字段）。
 */
public class GsonUtil {
	/**
	 * Built once and shared by every caller; a Gson instance is thread-safe. The Expose filter
	 * also applies when deserializing with it.
	 */
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static Gson gson() {
		return GSON;
	}

	/**
	 * 解析为 JSON 对象；null、解析失败或不是对象时为 null。
	 */
	public static JsonObject toJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			// Valid JSON that is not an object, such as "[1,2]" or "42", parses without error but
			// still returns null here.
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按 UTF-8 解码后同 toJsonObject(String)。
	 */
	public static JsonObject toJsonObject(byte[] bytes) {
		// Null bytes short-circuit to null instead of reaching the String constructor.
		return bytes == null ? null : toJsonObject(new String(bytes, StandardCharsets.UTF_8));
	}

	/**
	 * 系统配置（SystemConfig 合并后的配置）中 key 的值：基本类型取其文本，对象/数组取 JSON 文本，缺省为 null。
	 */
	public static String getSystemConfigStr(String key) {
		JsonObject config = SystemConfig.getInstance().getClientConfig();
		if (config == null) {
			return null;
		}
		JsonElement element = config.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// A primitive loses its JSON quoting: {"k":"abc"} gives abc and {"k":5} gives 5. A nested
		// value keeps its JSON text: {"k":{"a":1}} gives {"a":1}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}
