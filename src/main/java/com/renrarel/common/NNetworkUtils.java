/*
 * Answers connectivity questions from Android system services: whether mobile, WiMAX or Wi-Fi is
 * connected, the mobile network type, and airplane mode. The mobile check falls back to WiMAX, and
 * the combined checks are built from the single-network ones. Each call queries the services
 * afresh and keeps no state.
 */
package com.renrarel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NNetworkUtils {

	private static final String TAG = NNetworkUtils.class.getSimpleName();

	// 무선랜 접속 여부 체크
	private boolean isWifiConnected(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();

		if (wm.isWifiEnabled() && wifiInfo.getSSID() != null) {
			NLog.d(TAG, "wifi is Enabled");
			NLog.d(TAG, "SSID : " + wifiInfo.getSSID());
			return true;
		} else {
			NLog.d(TAG, "wifi is disabled");
			NLog.d(TAG, "SSID : " + wifiInfo.getSSID());
			return false;
		}
	}

	/**
	 * 모바일 망의 타입을 리턴한다. TelephonyManager.NETWORK_TYPE_* 인 정수값을 리턴한다.
	 * TelephonyManager를 얻지 못하는 경우, NETWORK_TYPE_UNKNOWN를 리턴한다.
	 */
	public static int getNetworkType(Context context) {
		TelephonyManager telephonyManager = 
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
		return telephonyManager.getNetworkType();
	}

	/**
	 * Reads the system setting as an int, defaulting to 0 when it is absent, so only a stored 1
	 * counts as airplane mode on.
	 */
	public static boolean isAirplaneMode(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * A connected mobile network returns true at once; otherwise a connected WiMAX network also
	 * counts as mobile.
	 */
	public static boolean isAvailableMobileNetwork(Context context) {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager, no network is reported.
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo = 
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnected())  {
			return true;
		}

		return isAvailableWibroNetwork(context);
	}

	/**
	 * True when mobile or WiMAX is connected and Wi-Fi is not; with both connected it returns
	 * false.
	 */
	public static boolean isAvailableMobileOnlyNetwork(Context context) {
		return isAvailableMobileNetwork(context) && !isAvailableWifiNetwork(context);
	}

	/**
	 * True if either check passes. The mobile check runs first, so when it succeeds Wi-Fi is never
	 * queried.
	 */
	public static boolean isAvailableNetwork(Context context) {
		return isAvailableMobileNetwork(context) || isAvailableWifiNetwork(context);
	}

	public static boolean isAvailableWibroNetwork(Context context) {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		// getNetworkInfo can return null for a type the device lacks. The exception from calling
		// isConnected on it is caught and logged, and the method returns false.
		try {
			return connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIMAX).isConnected();
		} catch (Exception e) {
			NLog.w(TAG, "Exception : ConnectivityManager.TYPE_WIMAX is not support.");
		}

		return false;
	}

	public static boolean isAvailableWifiNetwork(Context context) {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo =
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

}
