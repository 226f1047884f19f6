/*
 * Tracks how many activities are started and whether the app has just gone to the background.
 * appCount rises in onActivityStarted and falls in onActivityStopped. When it reaches zero,
 * isBackground becomes true unless the stopped activity's simple name is SplashActivity. Any later
 * start or stop sets the flag back to false.
 */
package com.rennotra.master

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

class ActivityLifecycleHelper private constructor() : Application.ActivityLifecycleCallbacks {
    private var appCount = 0
    private var isBackground = false
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        isBackground = false
        appCount++
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        isBackground = false
        appCount--
        if (appCount == 0) {
            isBackground = !TextUtils.equals(activity.javaClass.simpleName, "SplashActivity")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    /**
     * isStrictly is ignored; this returns the flag set by the most recent start or stop.
     */
    fun isInBackground(isStrictly: Boolean): Boolean {
        return isBackground
    }

    /**
     * Count of activities that are started and not yet stopped.
     */
    val activityStackCount: Int
        get() = appCount

    companion object {
        private var instance: ActivityLifecycleHelper? = null
        fun getInstance(): ActivityLifecycleHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ActivityLifecycleHelper()
                    }
                }
            }
            return instance!!
        }
    }
}
