/*
 * Stand-in for the TopOn ad SDK (com.anythink, not served here): no network, no real ads. It keeps
 * whether init was called, which the splash stand-in needs before it reports an ad.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {

    private static boolean initialized;

    public static void init(Context context, String appId, String appKey) {
        initialized = true;
        Log.i("ATSDK", "init appId=" + appId);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i("ATSDK", "network log " + debug);
    }
}
