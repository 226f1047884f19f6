/*
 * Supplies app-wide settings to the network layer: NetworkApi reads the cache directory, debug,
 * environment and certificate flags from it, and its header interceptor gets the whole object.
 */
package com.common.net.base

import android.app.Application

/**
 * 网络请求所需参数，一些全局公共业务参数
 */
interface INetworkRequestInfo {

    //持有全局的上下文
    fun getApplicationContext(): Application

    //获取渠道信息版本
    fun getFlavorName(): String

    //获取版本openName
    fun getAppVersionName(): String

    //获取版本openCode
    fun getAppVersionCode(): Int

    //是否是debug环境
    fun isDebug(): Boolean

    //是否是生产环境
    fun isFormalEnv(): Boolean

    //是否加固证书
    fun certificatePem(): Boolean

    fun getM2(): String

    //获取语言
    fun getLanguage(): String
}
