package cn.dallevan.base.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The SDK's client config, kept in two layers: the default one (the config asset) and the remote
 * one (clientConfig of system.config.check, or its cached copy). Each update replaces its whole
 * layer. Readers see the merged view, where a top-level key of the remote layer overrides the
 * default key of the same name; the view is null until a layer has been set.
 */
public class SystemConfig {
	private static final SystemConfig INSTANCE = new SystemConfig();
	private static final Gson GSON = new Gson();

	private JsonObject defaultConfig;
	private JsonObject remoteConfig;
	private volatile JsonObject merged;

	public static SystemConfig getInstance() {
		return INSTANCE;
	}

	public synchronized void updateDefault(JsonObject config) {
		defaultConfig = config;
		merge();
	}

	public synchronized void updateRemote(JsonObject config) {
		remoteConfig = config;
		merge();
	}

	private void merge() {
		if (defaultConfig == null && remoteConfig == null) {
			merged = null;
			return;
		}
		JsonObject result = new JsonObject();
		for (JsonObject layer : new JsonObject[]{defaultConfig, remoteConfig}) {
			if (layer != null) {
				for (Map.Entry<String, JsonElement> entry : layer.entrySet()) {
					result.add(entry.getKey(), entry.getValue());
				}
			}
		}
		merged = result;
	}

	public JsonObject getClientConfig() {
		return merged;
	}

	/**
	 * Reads one section of the merged config into a new object of the class. The section is the
	 * key named after the class's simple name with its first letter lower-cased (ExitConfig reads
	 * "exitConfig"); its fields map by name through plain Gson (@SerializedName applies). Null
	 * when the section is absent or not an object.
	 */
	public <T> T get(Class<T> clazz) {
		JsonObject config = merged;
		if (config == null) {
			return null;
		}
		String name = clazz.getSimpleName();
		JsonElement section = config.get(Character.toLowerCase(name.charAt(0)) + name.substring(1));
		if (section == null || !section.isJsonObject()) {
			return null;
		}
		return GSON.fromJson(section, clazz);
	}
}
