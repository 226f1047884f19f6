/*
 * Runs ViewModel work on the IO dispatcher in viewModelScope, so it stops when the ViewModel is
 * cleared. Any exception is logged, turned into a ResponseException by ExceptionHandler and passed
 * to onError.
 */
package com.common.net.base

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.common.net.error.ExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 带异常捕获的协程调用
 * @param block 代码块，可以定义各种请求... 并通过block返回结果
 * @param onError 错误回调
 */
fun ViewModel.safeLaunch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit,
) {
    viewModelScope.launch(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            Log.e("safeLaunch","message: ${e.message}, ${e.cause?.message}")
            // onError runs on the main thread so it can update UI-bound state.
            withContext(Dispatchers.Main) {
                onError(ExceptionHandler.handleException(e))
            }
        }
    }
}
