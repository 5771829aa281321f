package cn.melbenex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cn.dallevan.base.utils.GsonUtil;

/**
 * 共用的 Gson：与主 SDK 的 GsonUtil 是同一个（只序列化带 @Expose 的字段，请求构造器的内部字段不会进入报文）。
 */
public class GsonHolder {

	public static Gson getGson() {
		return GsonUtil.gson();
	}

	/**
	 * 解析 JSON 对象文本；null、无法解析或不是对象时返回 null
	 */
	public static JsonObject toJsonObject(String json) {
		return GsonUtil.toJsonObject(json);
	}
}
