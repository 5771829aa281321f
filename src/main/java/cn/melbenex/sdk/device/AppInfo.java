/*
 * Holds application-level identity for reports in static fields that init fills from a Context and
 * an InitParam. The AppInfo constructor then copies five of those fields into the object itself as
 * JSON. init reads the package name, install time, version name and version code through
 * PackageManager, and skips the two version reads when RemoteConfig reports their keys as
 * forbidden. It copies bizSrc, gameId, channel, sub-channel, appId and SDK version from InitParam
 * only when they pass their checks. Until init runs, the getters and any new AppInfo carry the
 * field defaults.
 */
package cn.melbenex.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.report2.RemoteConfig;
import cn.melbenex.sdk.utils.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends JSONObject {
	// 应用程序ID
	public final static String KEY_PKG_NAME = "pkgName";
	// 版本代码
	public final static String KEY_VER_CODE = "verCode";
	// 版本名称
	public final static String KEY_APP_VER = "appVer";
	// SDK版本
	public final static String KEY_SDK_VER = "sdkVer";
	// 首次安装日期
	public final static String KEY_INSTALL_TIME = "installTime";

	private static NGLog LOG = NGLog.createNGLog(AppInfo.class.getName());

	// 版本名称
	private static String appVer = "";
	// 首次安装日期
	private static String installTime = "1900-01-01 00:00:00";
	// 版本代码
	private static String verCode = "";

	// SDK版本
	private static String sdkVer = "0.0.0";
	// 横竖屏
	private static String orientation = "L";
	// 应用程序ID
	private static String pkgName = "";

	/**
	 * Created once when the class loads, so every report made in this process shares one session
	 * id.
	 */
	private static String sessionId = UUID.randomUUID().toString();

	/** 渠道ID */
	private static String channelId = "";
	/** 子渠道ID */
	private static String subChannelId = "";

	/** gdk·appid */
	private static String appId = "";

	/** 某款游戏 */
	private static String gameId = "";

	/**
	 * Defaults to dssdk; init replaces it only with one of the two accepted values.
	 */
	private static String bizSrc = "dssdk";

	/**
	 * Snapshots the static values at construction time, so a later init call does not change an
	 * existing object. A JSONException leaves whatever keys were already written.
	 */
	public AppInfo() {
		try {
			put(KEY_PKG_NAME, getPkgName());
			put(KEY_VER_CODE, getVerCode());
			put(KEY_APP_VER, getAppVer());
			put(KEY_SDK_VER, getSdkVer());
			put(KEY_INSTALL_TIME, getInstallTime());
		} catch (JSONException ex) {
		}
	}

	public static String getAppVer() {
		return appVer;
	}

	public static String getInstallTime() {
		return installTime;
	}

	@SuppressLint("SimpleDateFormat")
	private static String readInstallTime(Context context) {
		String it = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				it = DateUtil.format(new Date(info.firstInstallTime), "yyyy-MM-dd HH:mm:ss");
			} else {
				ApplicationInfo appInfo = info.applicationInfo;
				String sourceDir = appInfo.sourceDir;
				File file = new File(sourceDir);
				long time = file.lastModified();
				it = DateUtil.format(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
		} catch (Throwable ex) {
			LOG.e(ex);
		}
		return it;
	}

	public static String getVerCode() {
		return verCode;
	}

	public static String getSdkVer() {
		return sdkVer;
	}

	public static String getOrientation() {
		return orientation;
	}

	/**
	 * Returns the manifest version name, or "" when the package lookup throws.
	 */
	public static String readAppVer(Context context) {
		String av = "";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			av = info.versionName;
		} catch (Throwable ex) {
			LOG.e(ex);
		}

		return av;
	}

	/**
	 * The integer versionCode becomes text, e.g. 42 gives "42"; on failure the result is "".
	 */
	public static String readVerCode(Context context) {
		String vc = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			vc = String.valueOf(info.versionCode);
		} catch (Throwable ex) {
			LOG.e(ex);
		}
		return vc;
	}

	public static String getPkgName() {
		return pkgName;
	}

	/**
	 * Returns the id created at class load; a new UUID is generated only if the field is empty.
	 */
	public static String getSessionId() {
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = UUID.randomUUID().toString();
		}
		return sessionId;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getSubChannelId() {
		return subChannelId;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getGameId() {
		return gameId;
	}

	public static String getBizSrc() {
		return bizSrc;
	}

	/**
	 * A null context only logs and leaves every field at its previous value. Calling init again
	 * re-reads the Context values but keeps earlier InitParam values whenever the new ones are
	 * empty.
	 */
	public static void init(Context context, InitParam initParam) {
		if (context == null) {
			DeviceLog.log("gameInfo", "context is null");
		} else {
			pkgName = context.getPackageName();
			installTime = readInstallTime(context);

			if (!RemoteConfig.getInstance().containsForbiddenKey("appVer")) {
				appVer = readAppVer(context);
			}

			if (!RemoteConfig.getInstance().containsForbiddenKey("verCode")) {
				verCode = readVerCode(context);
			}

			Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
			int ori = configuration.orientation; //获取屏幕方向
			// Orientations other than landscape or portrait keep the previous value, which is "L"
			// by default.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = "L";
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				orientation = "P";
			}

			if (initParam == null) {
				DeviceLog.log("gameInfo", "InitParam is null");
			} else {
				// Any other bizSrc, including null, is ignored, so the field keeps dssdk or an
				// earlier accepted value.
				if ("jfsdk".equals(initParam.bizSrc)
					|| "dssdk".equals(initParam.bizSrc)) {
					bizSrc = initParam.bizSrc;
				}

				// Null or empty InitParam strings never overwrite a field, so earlier values
				// survive.
				if (!TextUtils.isEmpty(initParam.gameId)) {
					gameId = initParam.gameId;
				}

				if (!TextUtils.isEmpty(initParam.channelId)) {
					channelId = initParam.channelId;
				}
				if (!TextUtils.isEmpty(initParam.subChannelId)) {
					subChannelId = initParam.subChannelId;
				}

				if (!TextUtils.isEmpty(initParam.appId)) {
					appId = initParam.appId;
				}
				// SDK版本
				if (!TextUtils.isEmpty(initParam.sdkVer)) {
					sdkVer = initParam.sdkVer;
				}
			}
		}
	}
}
