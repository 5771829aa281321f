/*
 * Builds the payload sent with SDK reports, with Gson's Expose and SerializedName mapping each
 * field to a short JSON key. The constructor reads the values that AppInfo, DeviceInfo and
 * AccountInfo hold at that moment. Device details go into a nested ExtraInfo, which is serialized
 * as an object under "ex". getInstance() keeps the first instance it builds and hands it out from
 * then on.
 */
package cn.melbenex.sdk.device;

import android.os.Build;

import cn.melbenex.sdk.stat.SdkImpl;
import cn.melbenex.sdk.utils.AppContext;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportInfo {
	private static ReportInfo sInstance;
	@Expose
	@SerializedName("ve")
	private String version = SdkImpl.getVersion();
	@Expose
	@SerializedName("os")
	private String os = DeviceInfo.getOs();
	@Expose
	@SerializedName("fr")
	private String frameworkLevel = "API Level-" + Build.VERSION.SDK;
	@Expose
	@SerializedName("gameId")
	private String gameId;
	@Expose
	@SerializedName("src")
	private String source;
	@Expose
	@SerializedName("country")
	private String country;
	@Expose
	@SerializedName("si")
	private String si;
	@Expose
	@SerializedName("ex")
	private ExtraInfo extra;

	public ExtraInfo getExtra() {
		return extra;
	}

	public String getVersion() {
		return version;
	}

	public String getOs() {
		return os;
	}

	public String getFrameworkLevel() {
		return frameworkLevel;
	}

	public String getGameId() {
		return gameId;
	}

	public String getSi() {
		return si;
	}

	/**
	 * Same values as getOs() and getFrameworkLevel().
	 */
	public String getPlatform() {
		return os;
	}

	public String getFramework() {
		return frameworkLevel;
	}

	/**
	 * Values are captured once, at the first call. A later AccountInfo.init doesn't change the
	 * cached si.
	 */
	public static ReportInfo getInstance() {
		if (sInstance == null) {
			sInstance = new ReportInfo();
		}
		return sInstance;
	}

	/**
	 * The constructor is public, so new ReportInfo() reads fresh values each time, while
	 * getInstance() keeps the first set.
	 */
	public ReportInfo() {
		gameId = AppInfo.getGameId();
		source = AppInfo.getBizSrc();
		country = DeviceInfo.getCountry();
		// A null si is sent as "".
		si = AccountInfo.getSi() == null ? "" : AccountInfo.getSi();
		extra = new ExtraInfo();
	}

	/**
	 * Each field is read once, when the object is built, so later device or network changes are
	 * not reflected in an existing instance.
	 */
	public static class ExtraInfo {

		@Expose
		@SerializedName("imei")
		private String imei;
		@Expose
		@SerializedName("imsi")
		private String imsi;
		@Expose
		@SerializedName("model")
		private String model;
		@Expose
		@SerializedName("mf")
		private String manufacturer;
		@Expose
		@SerializedName("net")
		private String network;
		@Expose
		@SerializedName("mobile")
		private String mobile;
		@Expose
		@SerializedName("resX")
		private String screenWidth;
		@Expose
		@SerializedName("resY")
		private String screenHeight;
		@Expose
		@SerializedName("mac")
		private String mac;
		@Expose
		@SerializedName("orient")
		private String orientation;
		@Expose
		@SerializedName("subChannelId")
		private String subChannelId;
		@Expose
		@SerializedName("dpfr")
		private String osRelease;
		@Expose
		@SerializedName("utdid")
		private String utdid;

		@Expose
		@SerializedName("versionName")
		private String versionName;
		@Expose
		@SerializedName("versionCode")
		private String versionCode;

		public ExtraInfo() {
			imei = DeviceInfo.getDeviceId();
			imsi = DeviceInfo.getImsi();
			// Model and manufacturer come straight from the platform's Build constants, not from
			// DeviceInfo.
			model = Build.MODEL;
			manufacturer = Build.MANUFACTURER;
			network = DeviceInfo.getNet();
			// Always sent as an empty string.
			mobile = "";
			screenWidth = DeviceInfo.getResWidth();
			screenHeight = DeviceInfo.getResHeight();
			mac = DeviceInfo.getMac();
			orientation = AppInfo.getOrientation();
			subChannelId = AppInfo.getSubChannelId();
			osRelease = Build.VERSION.RELEASE;
			utdid = DeviceInfo.getUtdid();
			// Version name and code of the app whose context AppContext holds.
			versionName = AppInfo.readAppVer(AppContext.getContext());
			versionCode = AppInfo.readVerCode(AppContext.getContext());
		}

		public String getNetwork() {
			return network;
		}

		public String getImei() {
			return imei;
		}

		public String getImsi() {
			return imsi;
		}

		public String getMac() {
			return mac;
		}

		public String getModel() {
			return model;
		}

	}

}
