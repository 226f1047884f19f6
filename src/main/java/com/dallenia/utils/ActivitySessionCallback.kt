/*
 * Listener for activity lifecycle events; every method has an empty default body, so implementers
 * override only the events they need.
 */
package com.dallenia.utils

import android.app.Activity

interface ActivitySessionCallback {

    /**
     * Codes 1 to 6 name the lifecycle stages in order; the methods below do not take or return
     * them.
     */
    companion object {
        const val ON_CREATED = 1
        const val ON_STARTED = 2
        const val ON_RESUMED = 3
        const val ON_PAUSED = 4
        const val ON_STOPPED = 5
        const val ON_DESTROYED = 6
    }

    fun onActivityCreated(activity: Activity) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityResumed(activity: Activity) {}

    fun onActivityPaused(activity: Activity) {}

    fun onActivityStopped(activity: Activity, background: Boolean) {}

    fun onActivityDestroyed(activity: Activity) {}
}
