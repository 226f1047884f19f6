package com.dallenia.stat

/**
 * Describes the app and build for the stat engine. Callers read it through
 * StatEngine.getStatCallback.
 */
interface IStatConfigCallback {
    //平台名称
    fun getPlatform(): String

    //包名
    fun getPkgName(): String

    //版本名
    fun getVersionName(): String

    //语言
    fun getLanguage(): String


    fun getFlavor(): String

    /**
     * 是否是正式版本
     *
     * @return true:正式版本，false:测试版本
     */
    fun isFormal(): Boolean
}
