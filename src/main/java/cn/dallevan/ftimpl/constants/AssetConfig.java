package cn.dallevan.ftimpl.constants;

import cn.dallevan.base.file.PathBuilder;
import cn.dallevan.base.utils.AppContextHelper;

/**
 * Names of the files the SDK reads: the bundled (encoded) assets and the client config cache.
 * The bundled assets are not shipped in this build; their readers treat them as absent.
 */
public class AssetConfig {
	private AssetConfig() {
	}

	/**
	 * The default config, bundled encoded (CryptoProvider.decode).
	 */
	public static final String CONFIG_ASSET = "flysdk_config.dat";

	/**
	 * The same asset, as InitHandler names it.
	 */
	public static final String CONFIG_FILE = CONFIG_ASSET;

	/**
	 * The key image read by UpdateInfoTask.
	 */
	public static final String UPDATE_ASSET = "flysdk_update.png";

	/**
	 * The encoded file holding the game's pay callback URL (PayHandler).
	 */
	public static final String callbackUrlFile = "flysdk_callback.dat";

	/**
	 * The cached clientConfig of the last system.config.check, under the app's files dir. Needs
	 * AppContextHelper initialised before this class is first used.
	 */
	public static final PathBuilder CONFIG_CACHE = new PathBuilder(AppContextHelper.appContext().getFilesDir().getAbsolutePath())
			.append("flysdk_client_config");
}
