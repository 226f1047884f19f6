/*
 * Sets per-call timeouts from a TimeoutAnnotation on the Retrofit interface method, then proceeds
 * and passes the response to an overridable hook. The method is found through the Invocation tag
 * that Retrofit attaches to its requests.
 */
package com.common.net.interceptors

import com.common.net.annotaion.TimeoutAnnotation

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Invocation

open class BaseResponseInterceptor : Interceptor {
    companion object {
        val TAG: String = BaseResponseInterceptor::class.java.simpleName
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The request proceeds on the adjusted chain, so its timeouts apply to this call only.
        val response = addChainOptions(chain).run { proceed(request()) }
        addResponseOptions(response)
        return response
    }

    open fun addChainOptions(chain: Interceptor.Chain): Interceptor.Chain {
        // 从请求的tag中获取Invocation对象
        val invocation = chain.request().tag(Invocation::class.java)
        val method = invocation?.method()

        // 获取自定义的超时时间注解
        val timeout = method?.getAnnotation(TimeoutAnnotation::class.java)

        // 如果有超时注解，则返回带超时设置的chain
        return if (timeout != null && timeout.timeout > 0) {
            // For example, a timeout of 30 gives 30-second connect, read and write timeouts.
            chain.withConnectTimeout(timeout.timeout, TimeUnit.SECONDS)
                .withReadTimeout(timeout.timeout, TimeUnit.SECONDS)
                .withWriteTimeout(timeout.timeout, TimeUnit.SECONDS)
        } else {
            // Requests without an Invocation tag or a positive annotation value keep the client's
            // default timeouts.
            chain
        }
    }

    open fun addResponseOptions(response: Response) {}
}
