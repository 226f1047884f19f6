/*
 * Carries a request outcome as data, so callers branch on Success or Error rather than catching
 * exceptions; BaseRequest.safeApiCall produces both cases.
 */
package com.common.net.base

import com.common.net.error.ExceptionHandler

/**
 * 请求结果：成功携带数据，失败携带异常
 */
sealed class KResult<out T : Any> {

    data class Success<out T : Any>(val data: T) : KResult<T>()

    /**
     * Typed KResult<Nothing>, so through out variance one Error fits a KResult of any T.
     */
    data class Error(val exception: ExceptionHandler.ResponseException) : KResult<Nothing>()

    override fun toString(): String = when (this) {
        is Success<*> -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
    }
}
