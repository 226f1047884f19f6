package com.dallenia.stat

/**
 * Describes the app and build for the stat engine. Callers read it through
 * StatEngine.getStatCallback.
 */
interface IStatConfigCallback {
    //平台名称
    val platform: String?

    //包名
    val pkgName: String?

    //版本名
    val versionName: String?

    //语言
    val language: String?


    val flavor: String?

    /**
     * 是否是正式版本
     *
     * @return true:正式版本，false:测试版本
     */
    val isFormal: Boolean
}
