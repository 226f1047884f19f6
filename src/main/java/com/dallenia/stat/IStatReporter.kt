/*
 * Defines a reporter that StatEngine forwards events, revenue, common-parameter updates and report
 * triggers to; onRevenue defaults to doing nothing.
 */
package com.dallenia.stat

import java.util.HashMap

interface IStatReporter {
    /**
     * 事件埋点
     */
    fun onEvent(
        eventId: String,
        statEntity: StatEntity?,
        baseParams: HashMap<String, String>?
    )

    fun onRevenue(eventId: String, revenue: Double, productId: String) {

    }

    fun validKey(key: String): Boolean

    /**
     * 公共参数更新
     */
    fun updateCommonParam(key: String, value: String?)

    /**
     * 上报埋点数据
     */
    fun onReport()
}
