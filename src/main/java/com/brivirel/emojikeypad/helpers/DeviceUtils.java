/*
 * Device helpers: a dp-to-pixel conversion, a multi-line text block describing the app version and
 * the device, a connectivity check, and checks of an installed package's version code against one
 * stored in AppPreferences.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.brivirel.emojikeypad.App;

import timber.log.Timber;

/**
 * Утилиты общего назначения, связанные с девайсом
 */
@SuppressWarnings("unused")
public class DeviceUtils {

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = App.getAppContext().getResources().getDisplayMetrics();
        // applyDimension returns a float and the cast truncates it. For example, 3 dp at density
        // 2.625 is 7.875 and becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }


    public static String getDeviceInfo() {
        // The leading newlines and divider set the block apart from whatever text comes before it.
        StringBuilder info = new StringBuilder("\n\n\n--------\n");
        info.append("App version: ").append("1.6").append(" (").append(12).append(")\n");
        info.append("OS Version: ").append(System.getProperty("os.version")).append(" [").append(Build.VERSION.INCREMENTAL).append("]\n");
        info.append("OS API Level: ").append(Build.VERSION.SDK_INT).append("\n");
        info.append("Device: ").append(Build.DEVICE).append(" [").append(Build.MANUFACTURER).append("]\n");
        info.append("Model: ").append(Build.MODEL).append(" [").append(Build.PRODUCT).append("]");
        return info.toString();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as unavailable, and so does one that is present but not
        // connected.
        boolean isAvailable = activeNetwork != null && activeNetwork.isConnected();
        Timber.v(" isNetworkAvailable: " + isAvailable);
        return isAvailable;
    }

    public static boolean isPackageUpdateNeeded(String packageName, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            int applicationVersionCode = info.versionCode;
            int storedVersionCode = AppPreferences.getInstance().getInt(packageName + "_VERSION");
            // True when the stored code is -1 or older than the installed one. For example, stored
            // 5 with installed 7 gives true, and stored 7 gives false. A package that is not
            // installed returns false.
            return storedVersionCode == -1 || storedVersionCode < applicationVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getPackageVersionCode(String packageName, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // Stays -1 when the package is not installed.
        int versionCode = -1;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
}
