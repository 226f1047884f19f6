/*
 * Acts as the app's lifecycle listener: each callback first updates the ActivityLifecycleHelper
 * singleton, then relays the event to registered ActivitySessionCallback listeners, and some
 * callbacks also log stat events. Creating an activity sends an "active" event that carries the
 * activity's simple class name. Foreground time is measured with timeStamp, which is set on the
 * first start after it was cleared. When the helper reports the app went to the background, a
 * "time" event with the elapsed milliseconds is sent and timeStamp is cleared. Stat events are
 * sent only when Utils.initStat is true.
 */
package com.rennotra.master

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dallenia.stat.StatEngine
import com.dallenia.stat.StatEntity
import com.dallenia.utils.ActivitySessionCallback

class ActivityLifeCycleHelperWrapper private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Registering the same listener twice keeps a single entry; add, remove and iteration all run
     * under the instance lock.
     */
    private val callbacks: MutableList<ActivitySessionCallback> = ArrayList()
    /**
     * 0 means no session start is recorded; onActivityStarted sets it and onActivityStopped resets
     * it once the helper reports background.
     */
    private var timeStamp: Long = 0
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityLifecycleHelper.getInstance().onActivityCreated(activity, savedInstanceState)
        notifyCallback(activity, ActivitySessionCallback.ON_CREATED)
        if (Utils.initStat) {
            StatEngine.onEvent("active", StatEntity(null, null, activity.javaClass.simpleName))
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val helper = ActivityLifecycleHelper.getInstance()
        helper.onActivityStarted(activity)
        notifyCallback(activity, ActivitySessionCallback.ON_STARTED)
        // Only the first start of a foreground session records the time, so moving between
        // activities does not restart the clock.
        if (timeStamp == 0L) {
            timeStamp = System.currentTimeMillis()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityLifecycleHelper.getInstance().onActivityResumed(activity)
        notifyCallback(activity, ActivitySessionCallback.ON_RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        ActivityLifecycleHelper.getInstance().onActivityPaused(activity)
        notifyCallback(activity, ActivitySessionCallback.ON_PAUSED)
    }

    override fun onActivityStopped(activity: Activity) {
        val helper = ActivityLifecycleHelper.getInstance()
        helper.onActivityStopped(activity)
        // The helper has already decremented its count above, so isInBackground reflects this
        // stop.
        notifyCallback(activity,
            ActivitySessionCallback.ON_STOPPED,
            helper.isInBackground(false)
        )
        if (helper.isInBackground(false)) {
            if (Utils.initStat) {
                // Elapsed milliseconds as a string; for example, a start at 1000 and a stop at
                // 61000 gives "60000".
                StatEngine.onEvent("time", StatEntity("use", null, null, (System.currentTimeMillis() - timeStamp).toString()))
            }
            // Reset even when stats are off, so the next start always opens a new session.
            timeStamp = 0
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        ActivityLifecycleHelper.getInstance().onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityLifecycleHelper.getInstance().onActivityDestroyed(activity)
        notifyCallback(activity, ActivitySessionCallback.ON_DESTROYED)
    }

    @Synchronized
    fun registerCallback(callback: ActivitySessionCallback, register: Boolean) {
        if (register) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        } else {
            callbacks.remove(callback)
        }
    }

    // state: one of ActivitySessionCallback's ON_* codes
    @Synchronized
    private fun notifyCallback(activity: Activity, state: Int, isBackground: Boolean = false) {
        // The lock is held for the whole loop, so a registerCallback call from another thread
        // waits until the loop finishes; a state code that matches no branch does nothing.
        for (callback in callbacks) {
            when (state) {
                ActivitySessionCallback.ON_CREATED ->
                    callback.onActivityCreated(activity)
                ActivitySessionCallback.ON_STARTED ->
                    callback.onActivityStarted(activity)
                ActivitySessionCallback.ON_RESUMED ->
                    callback.onActivityResumed(activity)
                ActivitySessionCallback.ON_PAUSED ->
                    callback.onActivityPaused(activity)
                ActivitySessionCallback.ON_STOPPED ->
                    callback.onActivityStopped(activity, isBackground)
                ActivitySessionCallback.ON_DESTROYED ->
                    callback.onActivityDestroyed(activity)
            }
        }
    }

    companion object {
        private var instance: ActivityLifeCycleHelperWrapper? = null
        /**
         * Creates the single instance on the first call; synchronized(this) locks the companion
         * object, so concurrent first calls still create only one.
         */
        fun getInstance(): ActivityLifeCycleHelperWrapper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ActivityLifeCycleHelperWrapper()
                    }
                }
            }
            return instance!!
        }
    }
}
