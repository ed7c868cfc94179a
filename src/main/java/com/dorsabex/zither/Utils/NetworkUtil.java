/*
 * Reports which kind of network is active, using the system connectivity service.
 */
package com.dorsabex.zither.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * The active network's type as a word ("WIFI", "MOBILE", ...), or "" with no network.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Wi-Fi is spelled out as WIFI; any other type, such as mobile data, uses the name the
		// platform reports.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
	}
}
