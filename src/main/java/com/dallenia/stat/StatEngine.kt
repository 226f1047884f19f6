/*
 * Holds a process-wide list of IStatReporter instances and forwards stat calls to each of them.
 * initStatReport must run first: until then statReporters is null and every forwarding method does
 * nothing. enableStat(false) turns off onEvent, onRevenue, onReport and updateCommonParam alike,
 * but getStatCallback still returns the stored config. Events and revenue reach only reporters
 * whose validKey accepts the event id, while report and common-parameter calls reach every
 * reporter. The lifecycle overrides only call the interface defaults.
 */
package com.dallenia.stat

import android.app.Activity
import com.dallenia.utils.ActivitySessionCallback
import java.util.HashMap

object StatEngine : ActivitySessionCallback {

    private var statReporters: List<IStatReporter>? = null
    private var enableStat = true
    private var statConfigCallback: IStatConfigCallback? = null

    /**
     * 基本的参数值put
     */
    private val baseParams = mutableListOf(
        StatConstants.ACTION,
        StatConstants.LABEL,
        StatConstants.REFER,
        StatConstants.EXTRA,
        StatConstants.EXTRA_1,
        StatConstants.EXTRA_2,
        StatConstants.EXTRA_3,
        StatConstants.EXTRA_4
    )

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity, isBackground: Boolean) {
        super.onActivityStopped(activity, isBackground)
    }

    /**
     * 初始化埋点上报引擎
     */
    fun initStatReport(
        statReporters: List<IStatReporter>,
        statConfigCallback: IStatConfigCallback
    ) {
        // Replaces any earlier list; the list is stored by reference as given.
        this.statReporters = statReporters
        this.statConfigCallback = statConfigCallback
    }

    /**
     * Does not clear the reporters, so enabling again resumes forwarding to the same list.
     */
    fun enableStat(enableStat: Boolean) {
        this.enableStat = enableStat
    }

    fun onEvent(
        eventId: String,
        statEntity: StatEntity? = null
    ) {
        if (!enableStat) {
            return
        }

        // Stays null when statEntity or its paramsMap is null, so reporters then receive null
        // rather than an empty map.
        var baseParamsMap: HashMap<String, String>? = null
        val paramsMap = statEntity?.paramsMap
        if (paramsMap != null) {
            baseParamsMap = HashMap<String, String>()
            // Copies only the base keys that are present; for example, a paramsMap with action,
            // label and uid yields a map with just action and label.
            for (key in baseParams) {
                if (paramsMap.containsKey(key)) {
                    baseParamsMap[key] = paramsMap[key]!!
                }
            }
        }
        if (!statReporters.isNullOrEmpty()) {
            for (reporter in statReporters!!) {
                // Each reporter filters by event id on its own, so one event may reach some
                // reporters and not others.
                if (reporter.validKey(eventId)) {
                    reporter.onEvent(eventId, statEntity, baseParamsMap)
                }
            }
        }
    }

    fun onRevenue(
        eventId: String,
        revenue: Double,
        productId: String
    ) {
        if (!enableStat) {
            return
        }

        if (!statReporters.isNullOrEmpty()) {
            for (reporter in statReporters!!) {
                if (reporter.validKey(eventId)) {
                    reporter.onRevenue(eventId, revenue, productId)
                }
            }
        }
    }

    /**
     * Returns null until initStatReport has run.
     */
    fun getStatCallback(): IStatConfigCallback? {
        return statConfigCallback
    }

    /**
     * 触发上报数据操作
     */
    fun onReport() {
        if (!enableStat) {
            return
        }

        if (!statReporters.isNullOrEmpty()) {
            for (reporter in statReporters!!) {
                reporter.onReport()
            }
        }
    }

    /**
     * 更新公共部分的参数
     */
    fun updateCommonParam(
        key: String,
        value: String?
    ) {
        if (!enableStat) {
            return
        }

        if (!statReporters.isNullOrEmpty()) {
            for (reporter in statReporters!!) {
                reporter.updateCommonParam(key, value)
            }
        }
    }

}
