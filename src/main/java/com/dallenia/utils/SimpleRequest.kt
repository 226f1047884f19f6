package com.dallenia.utils

import android.util.Log
import com.common.net.base.BaseRemoteData
import com.common.net.base.BaseRequest
import com.common.net.base.KResult

open class SimpleRequest : BaseRequest() {

    /**
     * safeApiCall that only logs the error; the caller gets it back as KResult.Error.
     */
    suspend fun <T : Any> simpleSafeCall(call: suspend () -> BaseRemoteData<T>): KResult<T> {
        return safeApiCall(call, { Log.e(javaClass.simpleName, "code=${it.code} ${it.message}") })
    }
}
