/*
 * Holds one response's code, msg and data, with data read through getData.
 */
package com.common.net.base

/**
 * 远程接口返回的通用结构：code、msg 与业务数据 data
 */
open class BaseRemoteData<T>(val code: Int, val msg: String, private val data: T) : IRemoteData {

    fun getData(): T = data
}
