/*
 * Reporter that hands events and control requests to an AliyunStatManager in the same process.
 * onEvent tags the entity with its event id as "key" and saves it directly. onReport and
 * updateCommonParam build an Intent and pass it straight to onReceive, which dispatches on the
 * Intent action to save an entity, force a report or update a common parameter. No Intent is sent
 * to the system here.
 */
package com.dallenia.stat.aliyun

import android.content.Intent
import android.text.TextUtils
import com.dallenia.stat.IStatReporter
import com.dallenia.stat.StatConstants
import com.dallenia.stat.StatEntity

class AliyunStatEngine: IStatReporter {
    private val statManager = AliyunStatManager()
    /**
     * validKey returns false for exactly these event keys.
     */
    private val invalidStatKey = mutableListOf(
        "add_to_cart",
        "coins_click",
        "purchase",
        "sign_in_success",
        "sign_up_success"
    )

    override fun onEvent(eventId: String, statEntity: StatEntity?, baseParams: HashMap<String, String>?) {
        // A null entity becomes a fresh StatEntity, which already carries event_id and the default
        // fields, so the non-empty check in onReceiveStat passes for it.
        val entity = statEntity ?: StatEntity()
        entity.initKey(eventId)
        onReceiveStat(entity)
    }

    override fun validKey(key: String): Boolean {
        return !invalidStatKey.contains(key)
    }

    /**
     * Defers to the IStatReporter default implementation.
     */
    override fun onRevenue(eventId: String, amount: Double, productId: String) {
        super.onRevenue(eventId, amount, productId)
    }

    /**
     * Calls onReceive directly instead of sending the Intent to the system.
     */
    private fun sendIntent(intent: Intent) {
        onReceive(intent)
    }

    private fun onReceiveStat(statEntity: StatEntity) {
        if (statEntity.paramsMap.isNotEmpty()) {
            statManager.saveStat(statEntity)
        }
    }

    private fun onReceive(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (TextUtils.equals(intent.action, StatConstants.STAT_ACTION)) {
            // An entity that is missing or has an empty map is skipped rather than saved.
            val statEntity: StatEntity? = intent.getParcelableExtra(StatConstants.STAT_KEY)
            statEntity?.let {
                if (it.paramsMap.isNotEmpty()) {
                    statManager.saveStat(it)
                }
            }
        } else if (TextUtils.equals(intent.action, StatConstants.STAT_REPORT_ACTION)) {
            statManager.forceReport()
        } else if (TextUtils.equals(intent.action, StatConstants.STAT_COMMON_PARAM_ACTION)) {
            val key: String? = intent.getStringExtra(StatConstants.KEY)
            val value: String? = intent.getStringExtra(StatConstants.VALUE)
            // A missing or empty key is ignored, while a null value is still forwarded.
            if (!TextUtils.isEmpty(key)) {
                statManager.updateCommonParam(key!!, value)
            }
        }
    }

    fun initCommonParams() {
        statManager.initCommonParams()
    }

    override fun onReport() {
        val intent = Intent(StatConstants.STAT_REPORT_ACTION)
        sendIntent(intent)
    }

    override fun updateCommonParam(key: String, value: String?) {
        val intent = Intent(StatConstants.STAT_COMMON_PARAM_ACTION)
        intent.putExtra(StatConstants.KEY, key)
        intent.putExtra(StatConstants.VALUE, value)
        sendIntent(intent)
    }

}
