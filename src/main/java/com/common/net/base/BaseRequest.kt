package com.common.net.base

import com.common.net.error.ExceptionHandler
import kotlinx.coroutines.CancellationException

/**
 * SafeRequest
 *
 */
open class BaseRequest {

    /**
     * Exceptions from call() are not caught here; they reach the caller unchanged.
     */
    suspend fun <T : Any> apiCall(call: suspend () -> BaseRemoteData<T>): T? {
        return call().getData()
    }

    suspend fun <T : Any> safeApiCall(
        call: suspend () -> BaseRemoteData<T>,
        handleError: (ExceptionHandler.ResponseException) -> Unit,
        callback: ExceptionHandler.OnConvertHttpExceptionCallback? = null,
    ): KResult<T> {
        // Any Exception from call() or getData() but a cancellation, which reaches the cancelled
        // caller unchanged, becomes a KResult.Error after handleError has run.
        return try {
            KResult.Success(call().getData())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val remoteData = ExceptionHandler.handleException(e, callback)
            handleError(remoteData)
            KResult.Error(remoteData)
        }
    }
}
