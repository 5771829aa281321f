/*
 * Gathers device, SIM, network, storage and location details into static fields and exposes them
 * as a flat JSON object for reporting. init must run first. It reads each value through
 * TelephonyManager, Build, /proc files, StatFs, PackageManager and display metrics, and skips any
 * item whose key RemoteConfig reports as forbidden. Constructing a DeviceInfo copies those cached
 * fields into the object through fillJson, while the IP and network type are queried live at that
 * moment. The instance setters let callers replace the uuid, net, ip and location keys afterwards.
 */
package cn.melbenex.sdk.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.report2.RemoteConfig;
import cn.dallevan.ut.device.UTDevice;
import cn.melbenex.sdk.utils.AppContext;
import cn.melbenex.sdk.utils.NetworkUtils;
import cn.melbenex.sdk.utils.SimulatorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

// imei
// imsi
// model
// sdk os & API
// cpu & RamSize
// mac & ip & netType & longitude & latitude

public final class DeviceInfo extends JSONObject {
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_UTDID = "utdid";
	public static final String KEY_UUID = "uuid";

	public static final String KEY_BRAND = "brand";
	public static final String KEY_MODEL = "model";
	public static final String KEY_OS = "os";
	public static final String KEY_FR = "fr";
	public static final String KEY_RES = "res";
	public static final String KEY_CPU = "cpu";
	public static final String KEY_RAM_SIZE = "ramSize";
	public static final String KEY_TOTAL_SIZE = "totalSize";
	public static final String KEY_SDCARD_SIZE = "sdcardSize";
	public static final String KEY_OGL_VER = "oglVer";

	public static final String KEY_IMSI = "imsi";
	public static final String KEY_ICCID = "iccid";
	public static final String KEY_OPERATOR = "operator";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_HWF = "hwf";

	public static final String KEY_IP = "ip";
	public static final String KEY_NET = "net";
	public static final String KEY_MAC = "mac";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_LANG = "lang";
	public static final String KEY_LONGITUDE = "longitude"; //经度
	public static final String KEY_LATITUDE = "latitude"; //纬度
	public static final String KEY_TIME_ZONE = "timeZone";

	public static final String KEY_IS_SIMULATOR = "isSimulator";

	private static NGLog LOG = NGLog.createNGLog(DeviceInfo.class.getName());

	private static String deviceId = "";
	private static String imsi = "";
	/**
	 * These Build-based defaults are set at class load; init re-reads them only when their keys
	 * are allowed, so a forbidden key keeps the class-load value.
	 */
	private static String frameworkVer = "API Level-" + android.os.Build.VERSION.SDK;
	private static String brand = android.os.Build.BRAND;
	private static String model = android.os.Build.MODEL;
	private static String hardware = android.os.Build.HARDWARE;
	private static String phoneNumber = "";
	/**
	 * Overwritten by getIp on every call.
	 */
	private static String ip = "0:0:0:0";
	private static String country = Locale.getDefault().getCountry();
	private static String language = Locale.getDefault().getDisplayLanguage();
	// 时区
	private static String timeZone = "";

	/**
	 * Both coordinates stay "0.0" until updateLocation obtains a last known location.
	 */
	private static String longitude = "0.0";
	private static String latitude = "0.0";

	private static String iccid = "";
	private static String operator = "";
	private static String mac = "";
	private static String net = "";

	private static String cpu = "";
	private static String ramSize = "";
	private static String totalSize = "0";
	private static String sdcardSize = "0";
	private static String glVer = "";

	/**
	 * os copies OS_NAME during static initialisation, so reassigning the public OS_NAME afterwards
	 * does not change what getOs returns.
	 */
	public static String OS_NAME = "android";

	private static final String os = OS_NAME;
	private static String resWidth = "0";
	private static String resHeight = "0";
	/**
	 * init builds this as the larger pixel dimension, then "*", then the smaller one.
	 */
	private static String res = "";

	private static String utdid = "";

	/**
	 * Replaces any uuid already written by fillJson; a JSONException is dropped silently.
	 */
	public void setUuid(String uuid) {
		try {

			if (has(KEY_UUID)) {
				remove(KEY_UUID);
			}
			put(KEY_UUID, uuid);

		} catch (JSONException ex) {
		}
	}

	/**
	 * Stores the network type lower-cased, e.g. "WIFI" becomes "wifi".
	 */
	public void setNet(String _net) {
		try {
			if (has(KEY_NET)) {
				remove(KEY_NET);
			}
			put(KEY_NET, _net.toLowerCase());
		} catch (JSONException e) {
		}
	}

	public void setIp(String ip) {
		try {
			if (has(KEY_IP)) {
				remove(KEY_IP);
			}
			put(KEY_IP, ip);
		} catch (JSONException e) {
		}
	}

	public void setLongitude(String longitude) {
		try {
			if (has(KEY_LONGITUDE)) {
				remove(KEY_LONGITUDE);
			}
			put(KEY_LONGITUDE, longitude);
		} catch (JSONException e) {
		}
	}

	public void setLatitude(String latitude) {
		try {
			if (has(KEY_LATITUDE)) {
				remove(KEY_LATITUDE);
			}
			put(KEY_LATITUDE, latitude);
		} catch (JSONException e) {
		}
	}

	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * Stores whatever getDeviceId returns, which may be null. A thrown exception, such as a
	 * SecurityException for a missing permission, is only logged and leaves the previous value.
	 */
	private static void readDeviceId(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception ex) {
			LOG.e(ex);
		}
	}

	public static String getImsi() {
		return imsi;
	}

	private static void readImsi(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();

		} catch (Throwable ex) {
			LOG.e(ex);
		}
	}

	public static String getFrameworkVer() {
		return frameworkVer;
	}

	public static String getBrand() {
		return brand;
	}

	public static String getModel() {
		return model;
	}

	public static String getHardware() {
		return hardware;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	private static void readPhoneNumber(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephonyManager.getLine1Number();

		} catch (Throwable ex) {
			LOG.e(ex);
		}
	}

	/**
	 * Queries NetworkUtils on every call and caches the result in ip.
	 */
	public static String getIp() {
		ip = NetworkUtils.getIpAddress();
		return ip;
	}

	public static String getCountry() {
		return country;
	}

	public static String getLanguage() {
		return language;
	}

	public static String getTimeZone() {
		return timeZone;
	}

	//获取经度
	public static String getLongitudeOf(Context ctx) {
		// Refreshes from the last known location before returning, so the value can be older than
		// the call itself.
		updateLocation(ctx);
		return longitude;
	}

	/**
	 * 获取纬度
	 */
	public static String getLatitudeOf(Context ctx) {
		updateLocation(ctx);
		return latitude;
	}

	/**
	 * 更新经纬度
	 */
	public static void updateLocation(Context ctx) {
		// Asks for the best enabled provider under coarse-accuracy, cost-allowed criteria and
		// reads only its last known location, without requesting a new fix. Any exception,
		// including a missing permission or no usable provider, is swallowed. A null location
		// keeps the previous coordinates.
		Location location = null;
		try {
			// Get the location manager
			LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setSpeedRequired(false);
			// Get the name of the best provider
			String provider = locationManager.getBestProvider(criteria, true);
			// Get Current Location
			location = locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {

		} catch (Throwable e) {

		}
		// set lat lon text
		if (location != null) {
			longitude = Double.toString(location.getLongitude());
			latitude = Double.toString(location.getLatitude());
		}
	}

	public static String getIccid() {
		return iccid;
	}

	public static void readIccid(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			iccid = telephonyManager.getSimSerialNumber();

		} catch (Throwable ex) {
			LOG.e(ex);
		}
	}

	public static String getOperator() {
		return operator;
	}

	private static void readOperator(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
			// Leaves operator unchanged when no TelephonyManager is returned; exceptions are
			// ignored without logging.
			if (tm != null) operator = tm.getSimOperator();
		} catch (Exception ex) {
		}
	}

	private static int extractGlMajor(int glEsVersion) {
		// The major version sits in the upper 16 bits. For example, 0x00030001 masks to 0x00030000
		// and shifts to 3.
		return (glEsVersion & 0xffff0000) >> 16;
	}

	public static String getMac() {
		return mac;
	}

	/**
	 * From API 23 the address comes from network interfaces, trying wlan0 first and then eth0. On
	 * earlier releases it comes from WifiManager's connection info, where a failure is logged and
	 * yields "".
	 */
	public static String readMac(Context ctx) {
		String ma = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ma = readWlanMac(ctx);
		} else {
			try {
				WifiManager wm = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
				WifiInfo wifi = wm.getConnectionInfo();
				ma = wifi.getMacAddress();
			} catch (Exception ex) {
				LOG.e(ex);
			}
		}

		return ma;
	}

	@TargetApi(23)
	private static String readWlanMac(Context ctx) {
		String ma;
		ma = readMacOf("wlan0");
		if (TextUtils.isEmpty(ma)) {
			ma = readMacOf("eth0");
		}
		return ma;
	}

	/**
	 * Returns the first interface whose name matches ignoring case, or the first interface of all
	 * when ifName is empty. Each byte becomes two lowercase hex digits joined by colons, e.g.
	 * bytes 0x0A and 0xFF give "0a:ff". A matched interface with no hardware address, no match at
	 * all, or an exception each give "".
	 */
	public static String readMacOf(String ifName) {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!TextUtils.isEmpty(ifName)) {
					if (!nif.getName().equalsIgnoreCase(ifName)) continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder macText = new StringBuilder();
				for (byte b : macBytes) {
					int pos = b & 0xFF;
					// pad single-digit hex values with a leading zero
					if ((pos / 16) == 0) {
						macText.append(0);
					}
					macText.append(Integer.toHexString(pos)).append(":");
				}

				// Drops the trailing colon left by the loop; an empty address array leaves the
				// builder empty.
				if (macText.length() > 0) {
					macText.deleteCharAt(macText.length() - 1);
				}
				return macText.toString();
			}
		} catch (Exception ex) {
			LOG.e(ex);
		}

		return "";
	}

	public static String getNet() {
		// Without an application context this returns "" and leaves the cached net unchanged;
		// otherwise it refreshes net on each call.
		if (AppContext.getContext() != null) {
			net = NetworkUtils.getNetworkType(AppContext.getContext()).toString();
		} else {
			return "";
		}
		return net;

	}

	public static String getCpu() {
		return cpu;
	}

	@TargetApi(21)
	private static void readCpu() {
		cpu = Build.CPU_ABI;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] abis = Build.SUPPORTED_ABIS;
			if (abis != null && abis.length > 0) {
				cpu = abis[0];
			}
		} else {
			// Older API levels: take the CPU description from /proc/cpuinfo
			BufferedReader cpuInfoReader = null;
			String cpuInfoPath = "/proc/cpuinfo";
			try {
				cpuInfoReader =
					new BufferedReader(new FileReader(cpuInfoPath));
				String line = "";
				// Scans until the first line containing "Hardware" or "model name" and keeps the
				// text after its first colon, leading space included, e.g. "Hardware : X" gives "
				// X". If neither line appears, the ABI value stays.
				while (line != null) {
					if (line.contains("Hardware")) {
						cpu = line.split(":")[1];
						break;
					} else if (line.contains("model name")) {
						cpu = line.split(":")[1];
						break;
					}
					line = cpuInfoReader.readLine();
				}
			} catch (Throwable ex) {
				LOG.e(ex);
			} finally {
				if (cpuInfoReader != null) {
					try {
						cpuInfoReader.close();
					} catch (IOException ex) {
						LOG.e(ex);
					}
				}
			}
		}

	}

	public static String getRamSize() {
		return ramSize;
	}

	private static void readTotalSize() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			// Shifting the byte total right by 20 gives whole megabytes, e.g. 4096-byte blocks ×
			// 1,000,000 blocks = 4,096,000,000 bytes, which gives 3906.
			long size = (blockSize * blockCount) >> 20;

			totalSize = Long.toString(size);

		} catch (Exception ex) {
			LOG.e(ex);
		}

	}

	@TargetApi(18)
	private static void readSdcardSize() {
		try {
			// Reset first, so a missing directory or a failure leaves "0" rather than an older
			// value.
			sdcardSize = "0";
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (sdCardDir != null) {
				StatFs sf = new StatFs(sdCardDir.getPath());
				long bSize = 0;
				long bCount = 0;
				// The long getters exist only from API 18; older releases use the int getters.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bSize = sf.getBlockSizeLong();
					bCount = sf.getBlockCountLong();
				} else {
					bSize = sf.getBlockSize();
					bCount = sf.getBlockCount();
				}
				long size = (bSize * bCount) >> 20;
				sdcardSize = Long.toString(size);
			}

		} catch (Exception ex) {
			LOG.e(ex);
		}

	}

	/**
	 * Parses only the first line of /proc/meminfo, splits it on whitespace and takes the second
	 * field as kilobytes, then rounds up to megabytes. For example, "MemTotal: 3882920 kB" gives
	 * 3882920 / 1024 = 3791.9, which becomes "3792". The result is "0" when the line is empty or
	 * reading fails.
	 */
	private static String readRamSize(Context ctx) {
		long size = 0;
		String fRam = null;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader buf = new BufferedReader(fr, 8192);
			String infos = buf.readLine();
			if (!TextUtils.isEmpty(infos)) {
				String[] arr = infos.split("\\s+");
				fRam = arr[1];
			}

			buf.close();
		} catch (Exception ex) {
			LOG.e(ex);
		}

		if (fRam != null) {
			size = (int) Math.ceil(Float.valueOf(fRam) / 1024);
		}
		return String.valueOf(size);
	}

	public static String getTotalSize() {
		return totalSize;
	}

	public static String getSdcardSize() {
		return sdcardSize;
	}

	public static String getOglVer() {
		return glVer;
	}

	/**
	 * Returns the major OpenGL ES version reported by the system features,
	 * or 1 when no version is reported.
	 */
	private static int readGlVersion(Context ctx) {
		// Stays 1 when no feature carries a GL ES version or when that version is undefined.
		int result = 1;

		PackageManager packageManager = ctx.getPackageManager();

		FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
		if (featureInfos != null && featureInfos.length > 0) {
			for (FeatureInfo featureInfo : featureInfos) {
				// Null feature name means this feature is the open gl es version feature.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						result = extractGlMajor(featureInfo.reqGlEsVersion);
					}
					break; // only the first such feature counts
				}
			}
		}

		return result;
	}

	public static String getOs() {
		return os;
	}

	public static String getResWidth() {
		return resWidth;
	}

	public static String getResHeight() {
		return resHeight;
	}

	public static String getRes() {
		return res;
	}

	public static String getUtdid() {
		return utdid;
	}

	public static void init(Context context, InitParam initParam) {
		// utdid comes from the application context held by AppContext, not from the context
		// argument, so it is read even when context is null.
		utdid = UTDevice.getUtdid(AppContext.getContext());
		// Uses the short standard-time name of the default zone; a Chinese label for GMT is
		// rewritten to "GMT".
		timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		if (!TextUtils.isEmpty(timeZone)) {
			timeZone = timeZone.replace("格林尼治标准时间", "GMT");
		}
		// With a null context only utdid and timeZone are set, and everything below is skipped.
		if (context == null) {
			DeviceLog.log("AccountInfo", "InitParam is null");
		} else {
			if (!RemoteConfig.getInstance().containsForbiddenKey("imei")) {
				readDeviceId(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("imsi")) {
				readImsi(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("fr")) {
				frameworkVer = "API Level-" + android.os.Build.VERSION.SDK;
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("brand")) {
				brand = android.os.Build.BRAND;
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("model")) {
				model = android.os.Build.MODEL;
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("hwf")) {
				hardware = android.os.Build.HARDWARE;
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("cpu")) {
				readCpu();
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("mac")) {
				mac = readMac(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("sdcardSize")) {
				readSdcardSize();
			}
			// Unlike the surrounding reads, the GL version is not gated by RemoteConfig.
			glVer = Integer.toString(readGlVersion(context));
			if (!RemoteConfig.getInstance().containsForbiddenKey("iccid")) {
				readIccid(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("operator")) {
				readOperator(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("phone")) {
				readPhoneNumber(context);
			}
			// Location is refreshed on each init regardless of RemoteConfig.
			updateLocation(context);
			if (!RemoteConfig.getInstance().containsForbiddenKey("ramSize")) {
				ramSize = readRamSize(context);
			}
			if (!RemoteConfig.getInstance().containsForbiddenKey("availRamSize")) {
				readTotalSize();
			}

			// The larger dimension is always stored as the width, so the value does not depend on
			// orientation, e.g. a 1080×1920 portrait screen gives "1920*1080".
			int width = context.getResources().getDisplayMetrics().widthPixels;
			if (width >= context.getResources().getDisplayMetrics().heightPixels) {
				resWidth = String.valueOf(width);
				resHeight = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
			} else {
				resWidth = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
				resHeight = String.valueOf(width);
			}
			res = resWidth + "*" + resHeight;
		}
	}

	/**
	 * Copies the cached static values into this object in one pass, and a JSONException silently
	 * stops the remaining puts. getNet and getIp query live at this point, and uuid comes from
	 * AccountInfo.getSi().
	 */
	private void fillJson() {
		try {
			put(KEY_DEVICE_ID, getDeviceId());
			put(KEY_UTDID, getUtdid());
			put(KEY_UUID, AccountInfo.getSi());
			put(KEY_BRAND, getBrand());
			put(KEY_MODEL, getModel());
			put(KEY_OS, getOs());
			put(KEY_FR, getFrameworkVer());
			put(KEY_RES, getRes());
			put(KEY_CPU, getCpu());
			put(KEY_RAM_SIZE, getRamSize());
			put(KEY_TOTAL_SIZE, getTotalSize());
			put(KEY_SDCARD_SIZE, getSdcardSize());
			put(KEY_OGL_VER, getOglVer());
			put(KEY_NET, getNet());
			put(KEY_MAC, getMac());
			put(KEY_IMSI, getImsi());
			put(KEY_ICCID, getIccid());
			put(KEY_OPERATOR, getOperator());
			put(KEY_PHONE, getPhoneNumber());
			put(KEY_HWF, getHardware());

			put(KEY_IP, getIp());

			put(KEY_COUNTRY, getCountry());
			put(KEY_LANG, getLanguage());

			// The location keys are written as "0.0" here rather than from the cached coordinates;
			// setLongitude and setLatitude replace them.
			put(KEY_LONGITUDE, "0.0");
			put(KEY_LATITUDE, "0.0");
			put(KEY_TIME_ZONE, getTimeZone());
			// Stored as the text "true" or "false".
			put(KEY_IS_SIMULATOR, String.valueOf(SimulatorUtil.isSimulator()));
		} catch (JSONException ex) {
		}
	}

	/**
	 * Call init first; otherwise the object holds the class-load defaults.
	 */
	public DeviceInfo() {
		fillJson();
	}
}
