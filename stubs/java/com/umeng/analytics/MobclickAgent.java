/*
 * Stand-in for Umeng's page statistics (com.umeng.umsdk, not served here): it logs page resume and
 * pause once UMConfigure is initialised.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onResume(Context context) {
        if (UMConfigure.isInit()) Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (UMConfigure.isInit()) Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }
}
