package cn.dallevan.common;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 与 Bundle 互转（XData 事件参数经 Handler 消息传递时用），值一律转为文本。
 */
public class BundleUtils {

	/**
	 * 每项以 String.valueOf(value) 放入；值为 null 的项不放。map 为 null 时得空 Bundle。
	 */
	public static Bundle toBundle(Map<String, Object> map) {
		Bundle bundle = new Bundle();
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getValue() != null) {
					bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return bundle;
	}

	/**
	 * 可修改的 Map，每项值为 String.valueOf(value)。bundle 为 null 时得空 Map。
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, String> toStringMap(Bundle bundle) {
		Map<String, String> map = new HashMap<>();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				map.put(key, String.valueOf(bundle.get(key)));
			}
		}
		return map;
	}
}
