/*
 * Reports whether the device has a connected active network, either through an instance holding a
 * Context or through the static method that the instance delegates to.
 */
package com.obnevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public class CheckInternetConnection {

	private Context context;

	public CheckInternetConnection(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		return NetworkConnection(context);
	}

	public static boolean NetworkConnection(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// offline here.
		return info != null && info.isConnected();
	}
}
