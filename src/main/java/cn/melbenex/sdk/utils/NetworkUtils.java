/*
 * Classifies the active connection and finds a local IPv4 address. Both methods catch every
 * Throwable and answer UNKNOWN or "" instead of throwing.
 */
package cn.melbenex.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络类型与本机 IP。
 */
public class NetworkUtils {

	/**
	 * 网络类型；toString 为上报用的小写名称
	 */
	public enum NetworkType {
		NONE("none"),
		WIFI("wifi"),
		MOBILE("mobile"),
		ETHERNET("ethernet"),
		UNKNOWN("unknown");

		private final String name;

		NetworkType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static NetworkType getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network, or one that is still connecting, counts as NONE. A null context
			// or a missing network-state permission ends in the catch as UNKNOWN.
			if (info == null || !info.isConnected()) {
				return NetworkType.NONE;
			}
			switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return NetworkType.WIFI;
				case ConnectivityManager.TYPE_MOBILE:
					return NetworkType.MOBILE;
				case ConnectivityManager.TYPE_ETHERNET:
					return NetworkType.ETHERNET;
				// Any other type reported by getType, such as Bluetooth or VPN, maps here.
				default:
					return NetworkType.UNKNOWN;
			}
		} catch (Throwable t) {
			return NetworkType.UNKNOWN;
		}
	}

	/**
	 * 第一个非回环的 IPv4 地址；没有时返回 ""
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// The first match in the system's interface and address order wins, so with
					// several interfaces up the result follows that order; IPv6 addresses are
					// skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Throwable t) {
			// 无权限或无网卡
		}
		return "";
	}
}
