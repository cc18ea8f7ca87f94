package com.brivirel.appmessages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * The device's state as the campaigns need it: network, installed apps, language, orientation.
 */
final class ServiceState {
	private final Context context;

	ServiceState(Context context) {
		this.context = context;
	}

	boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	boolean isAppInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The device language, e.g. "en", as the messages' language_code names it.
	 */
	String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	int getOrientation() {
		return context.getResources().getConfiguration().orientation;
	}
}
