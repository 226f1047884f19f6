package com.rennotra.master

import com.dallenia.stat.IStatReporter
import com.dallenia.stat.StatEngine
import com.dallenia.stat.aliyun.AliyunStatEngine
import com.dallenia.stat.aliyun.AliyunStatManager

/**
 * Robolectric keeps the app's statics between tests of one run, where a real process starts
 * afresh: this clears them after each test, and stops the stat timers of the test.
 */
object AppState {
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    @JvmStatic
    fun reset() {
        val reporters = field(StatEngine::class.java, "statReporters")
        (reporters.get(StatEngine) as List<*>?)?.filterIsInstance<AliyunStatEngine>()?.forEach {
            (field(AliyunStatEngine::class.java, "statManager").get(it) as AliyunStatManager).quit()
        }
        reporters.set(StatEngine, null)
        StatEngine.enableStat(true)
        Utils.initStat = false
        field(com.dallenia.utils.Utils::class.java, "app").set(null, null)
        field(ActivityLifeCycleHelperWrapper::class.java, "instance").set(null, null)
        field(ActivityLifecycleHelper::class.java, "instance").set(null, null)
    }
}
