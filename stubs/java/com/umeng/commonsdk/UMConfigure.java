/*
 * Stand-in for Umeng's configuration (com.umeng.umsdk, not served here): it keeps the key and
 * channel and logs once initialised.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Unlike Umeng's SDK, this stub only stores the key and channel and sets a flag, ignoring context,
 * deviceType and pushSecret.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;
    private static String channel;
    private static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "log " + enabled);
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void init(Context context, String key, String channelName, int deviceType,
                            String pushSecret) {
        preInit(context, key, channelName);
        initialized = true;
        Log.i("UMConfigure", "init key=" + appKey + " channel=" + channel);
    }

    public static boolean isInit() {
        return initialized;
    }
}
