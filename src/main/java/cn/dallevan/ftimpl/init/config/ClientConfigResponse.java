/*
 * Processes the server's config response: onSuccessData settles the si, persists the pay type, the
 * bind page URL and the check time, then caches and applies clientConfig. The cache is written
 * through SafetyFile under the same pref key that ConfigLoadTask reads with, so a saved config
 * becomes SystemConfig's remote layer on the next load. A false result means the response was
 * unusable: null data, no si stored or received, or no clientConfig object.
 */
package cn.dallevan.ftimpl.init.config;

import android.text.TextUtils;

import cn.melbenex.sdk.export.InitParam;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.file.LocalFile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.security.file.SafetyFile;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.protocol.BaseResponse;
import cn.dallevan.xdata.XDataManager;

import java.io.File;

public class ClientConfigResponse extends BaseResponse {

	public ClientConfigResponse() {
	}

	/**
	 * File.delete returns false rather than throwing when the file is absent, and that result is
	 * ignored, so deleting a missing cache has no effect.
	 */
	private void deleteCachedConfig() {
		try {
			new File(AssetConfig.CONFIG_CACHE.toString()).delete();
		} catch (Exception ignored) {
		}
	}

	private void saveClientConfig(final JsonObject clientConfig) {
		if (clientConfig == null || clientConfig.entrySet().isEmpty()) {
			return;
		}
		try {
			byte[] bytes = clientConfig.toString().getBytes();
			LocalFile cacheFile = new LocalFile(AssetConfig.CONFIG_CACHE);
			SafetyFile file = new SafetyFile(cacheFile, "cn.dallevan.pref.config_md5");
			file.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onSuccessData(final JsonObject data) {
		if (data == null) {
			return false;
		}

		// update si
		String si = Prefs.RESERVED.get("cn.dallevan.pref.si", null);
		if (StringUtil.isEmpty(si)) {
			JsonElement siEle = data.get("si");
			si = (siEle != null) ? siEle.getAsString() : null;
			if (StringUtil.isEmpty(si)) {
				LogHelper.e("SI from remote is empty.");
				return false;
			}
			Prefs.RESERVED.put("cn.dallevan.pref.si", si);
		}

		if (!TextUtils.isEmpty(si)) {
			InitParam initParam = new InitParam();
			initParam.si = si;
			XDataManager.getInstance().onUpdate(initParam);
		}

		// common config: pay type
		try {
			JsonObject commonConfig = data.getAsJsonObject("commonConfig");
			if (commonConfig != null) {
				JsonElement payTypeElement = commonConfig.get("payType");
				if (payTypeElement != null) {
					PersistStore.put("ft_pay_type", payTypeElement.getAsInt());
				}
				// h5手机号绑定页面地址
				JsonElement phoneBindH5PageElement = commonConfig.get("mobileBindPageUrl");
				if (phoneBindH5PageElement != null) {
					PersistStore.put("ft_phone_h5", phoneBindH5PageElement.getAsString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// update the config check time
		try {
			final JsonElement configCheckTimeElement = data.get("configCheckTime");
			if (configCheckTimeElement != null) {
				long configCheckTime = configCheckTimeElement.getAsLong();
				// Zero or negative values leave the previously stored check time unchanged.
				if (configCheckTime > 0) {
					Prefs.OF_VER.put("cn.dallevan.pref.config_check_time", configCheckTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the guarded sections above, this call is outside any try, so a clientConfig that
		// is not a JSON object throws out of the method.
		JsonObject clientConfig = data.getAsJsonObject("clientConfig");
		if (clientConfig == null) {
			return false;
		} else if (clientConfig.entrySet().isEmpty()) {
			// An empty object counts as success but leaves both the cache and SystemConfig
			// untouched.
			return true;
		}

		boolean ret = true;
		final JsonPrimitive needEmptyConfigJson = clientConfig.getAsJsonPrimitive("needEmptyConfig");
		// When needEmptyConfig is true, the cache is deleted and saving and applying are skipped,
		// so the next ConfigLoadTask run falls back to the asset config.
		if (needEmptyConfigJson != null && needEmptyConfigJson.getAsBoolean()) {
			deleteCachedConfig();
			clientConfig = null;
		}

		// process config
		if (clientConfig != null) {
			saveClientConfig(clientConfig);
			SystemConfig.getInstance().updateRemote(clientConfig);
		}
		return ret;
	}
}
