/*
 * Loads configuration at startup in two layers: the packaged asset file, decoded by
 * CryptoProvider, becomes SystemConfig's default layer, then the cache written by
 * ClientConfigResponse becomes its remote layer. load() does all the reading itself instead of the
 * stream-based parse path, and delivers the cache JSON when one is readable, otherwise the asset
 * JSON.
 */
package cn.dallevan.ftimpl.init.config;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.file.LocalFile;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.security.CryptoProvider;
import cn.dallevan.base.security.file.SafetyFile;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.StreamLoadTask;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.constants.AssetConfig;

import java.io.InputStream;

public class ConfigLoadTask extends StreamLoadTask {
	
	/**
	 * Shared by the super constructor and readCachedConfig, so both refer to the same cache path.
	 */
	private static final LocalFile CACHE_FILE = new LocalFile(AssetConfig.CONFIG_CACHE);
	
	public ConfigLoadTask() {
		super(CACHE_FILE, null);
	}

	@Override
	protected Object parse(InputStream inputStream) {
		return parseStream(inputStream);
	}

	/**
	 * Cache bytes that fail to parse give null, and load() then delivers that null even though the
	 * asset defaults were already applied.
	 */
	private JsonObject applyCachedConfig(final byte[] srcBytes) {
		JsonObject config = null;
		if (srcBytes != null && srcBytes.length > 0) {
			config = GsonUtil.toJsonObject(srcBytes);
			if (config != null) {
				SystemConfig.getInstance().updateRemote(config);
			}
		}
		return config;
	}
	
	private JsonObject applyAssetConfig(final byte[] srcBytes) {
		JsonObject config = null;
		if (srcBytes != null && srcBytes.length > 0) {
			config = GsonUtil.toJsonObject(srcBytes);
			if (config != null) {
				SystemConfig.getInstance().updateDefault(config);
			}
		}
		return config;
	}
	
	private byte[] readCachedConfig() {
		byte[] checkedContent = null;
		if (CACHE_FILE.exists()) {
			// Uses the same pref key as ClientConfigResponse's write. A failed read returns null,
			// which load() treats as having no cache.
			SafetyFile file = new SafetyFile(CACHE_FILE, "cn.dallevan.pref.config_md5");
			try {
				checkedContent = file.read();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkedContent;
	}

	private byte[] readAssetConfig() {
		byte[] checkedContent = null;
		// A missing asset gives a null stream and so a null result; read or decode errors are
		// logged and also give null.
		InputStream inputStream = new AssetFile(AppContextHelper.appContext(), AssetConfig.CONFIG_ASSET).toInputStream();
		if (inputStream != null) {
			try {
				byte[] plainBytes = StreamUtil.readAndClose(inputStream);
				checkedContent = CryptoProvider.getInstance().decode(plainBytes);
			} catch (Exception e) {
				LogHelper.e("asset目录下面的config文件读取异常，请检查文件是否正确！");
				e.printStackTrace();
			}
		}
		return checkedContent;
	}

	@Override
	protected void load() {
		// The asset layer is applied first and unconditionally, so SystemConfig still gets
		// defaults when the cache is missing or unreadable.
		byte[] assetContent = readAssetConfig();
		applyAssetConfig(assetContent);

		byte[] cachedContent = readCachedConfig();

		JsonObject config;
		if (cachedContent == null) {
			// With no readable cache, the check time that ClientConfigResponse stores next to it
			// is removed as well.
			Prefs.OF_VER.remove("cn.dallevan.pref.config_check_time");
			config = GsonUtil.toJsonObject(assetContent);
		} else {
			config = applyCachedConfig(cachedContent);
		}
		deliverResult(config);
	}

	/**
	 * 不会被调用，配置在load()中读取。
	 */
	protected JsonObject parseStream(InputStream inputStream) {
		Check.d(false, "Won't reach here.");
		return null;
	}
}
