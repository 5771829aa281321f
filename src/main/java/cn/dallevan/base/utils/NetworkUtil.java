/*
 * Classifies the active connection for reporting. getNetworkType asks ConnectivityManager for the
 * active network and returns NONE when nothing is connected and WIFI for Wi-Fi. For mobile it
 * passes the radio subtype to mobileType, which buckets it into a generation. Any other transport,
 * and any exception while querying, gives UNKNOWN. Each NetworkType carries a text name and a
 * number for the two kinds of report field.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型。
 */
public class NetworkUtil {

	/**
	 * 网络类型：名称用于上报文本（如 "wifi"、"4g"），编号用于数值字段。
	 */
	public enum NetworkType {
		/**
		 * Codes 0 to 5 follow the enum order, while UNKNOWN uses 9, so code is not the ordinal and
		 * must be read through getCode.
		 */
		NONE("none", 0),
		WIFI("wifi", 1),
		MOBILE_2G("2g", 2),
		MOBILE_3G("3g", 3),
		MOBILE_4G("4g", 4),
		MOBILE_5G("5g", 5),
		UNKNOWN("unknown", 9);

		private final String typeName;
		private final int code;

		NetworkType(String name, int code) {
			this.typeName = name;
			this.code = code;
		}

		public String getName() {
			return typeName;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * 当前活动网络的类型；无连接为 NONE，无法判断（含缺少 ACCESS_NETWORK_STATE 权限）为 UNKNOWN。
	 */
	@SuppressWarnings("deprecation")
	public static NetworkType getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppContextHelper.appContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when there is no default network, which is reported as NONE, not UNKNOWN.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NetworkType.NONE;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return NetworkType.WIFI;
			}
			// Transports other than Wi-Fi and mobile, such as Ethernet or Bluetooth, match neither
			// check and fall through to UNKNOWN.
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return mobileType(info.getSubtype());
			}
		} catch (Exception e) {
			// A SecurityException from the missing permission, or a null ConnectivityManager,
			// lands here and ends as UNKNOWN.
			e.printStackTrace();
		}
		return NetworkType.UNKNOWN;
	}

	/**
	 * Maps a TelephonyManager subtype constant to a generation by listing each known constant
	 * under its bucket.
	 */
	private static NetworkType mobileType(int subtype) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return NetworkType.MOBILE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return NetworkType.MOBILE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
			// IWLAN, cellular service carried over Wi-Fi, is grouped with LTE as 4G.
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return NetworkType.MOBILE_4G;
			case TelephonyManager.NETWORK_TYPE_NR:
				return NetworkType.MOBILE_5G;
			// NETWORK_TYPE_UNKNOWN and any subtype not listed above land here as UNKNOWN.
			default:
				return NetworkType.UNKNOWN;
		}
	}
}
