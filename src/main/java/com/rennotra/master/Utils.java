/*
 * Holds a static stat-init flag, a debug-log wrapper and a lookup of the app's manifest meta-data.
 */
package com.rennotra.master;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

    /**
     * True once the statistics are initialised (CommApplication.initStat).
     */
    public static boolean initStat = false;

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /**
     * The manifest meta-data value under key, or "" when there is none.
     */
    public static String getManifestInfo(Context context, String key) {
        try {
            // GET_META_DATA is needed, or metaData is not filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Meta-data values need not be strings; String.valueOf turns an integer value, for
                // instance, into its text.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up; if that fails, the trace is printed and "" is
            // returned.
            e.printStackTrace();
        }
        return "";
    }
}
