/*
 * Reports the state of the active network as a short string taken from ConnectivityManager's
 * NetworkInfo.
 */
package com.belnebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnebex.core.Controller;

public class UtilsConnectivity {
	public static String getConnectionType() {
		String connection_status = "failed";
		try{
			final Context app_context = Controller.getAppContext();
			// A missing context, manager or active network throws into the empty catch, so the
			// caller gets "failed". Having no active network at all therefore reads as "failed",
			// not "not-connected".
			if(app_context == null) throw new Exception("Context is null");

			final ConnectivityManager connectivityManager = (ConnectivityManager) app_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager == null) throw new Exception("ConnectivityManager is null");

			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo == null) throw new Exception("NetworkInfo is null");

			// Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, give
			// "undefined".
			connection_status = (
					(!networkInfo.isConnected()) ? "not-connected" :
					(
						(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" :
						(
							(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? "mobile" : "undefined"
						)
					)
			);
		} catch (Exception e) { }
		return connection_status;
	}
}
