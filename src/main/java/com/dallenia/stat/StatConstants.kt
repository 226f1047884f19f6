/*
 * Holds string keys for stat events: action names, plus the parameter keys that StatEngine looks
 * up in a StatEntity's paramsMap.
 */
package com.dallenia.stat

object StatConstants {
    const val STAT_ACTION = "com.hywinner.red.stat"
    const val STAT_REPORT_ACTION = "com.hywinner.red.stat.report"
    const val STAT_COMMON_PARAM_ACTION = "com.hywinner.red.stat.common.param"
    const val KEY = "key"
    const val EVENT_ID = "event_id"
    const val STAT_KEY = "statEntity"
    const val ACTION = "action"
    const val LABEL = "label"
    const val VALUE = "value"

    const val REFER = "refer"

    //当前用户id
    const val UID = "uid"
    const val PROCESS = "process"
    const val NETWORK = "network"

    /**
     * EXTRA through EXTRA_4 are all in StatEngine's base parameter list; UID, PROCESS, NETWORK,
     * CREATE_TIME and GAME_TYPE are not.
     */
    const val EXTRA = "extra"
    const val EXTRA_1 = "extra1"
    const val EXTRA_2 = "extra2"
    const val EXTRA_3 = "extra3"
    const val EXTRA_4 = "extra4"

    //创建时间
    const val CREATE_TIME = "createTime"

    //游戏类型
    const val GAME_TYPE = "game_type"
}
