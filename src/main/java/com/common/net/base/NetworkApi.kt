/*
 * Builds service instances on an OkHttp client set up from overridable hooks for headers, body,
 * response, cache, server-error conversion and certificate pinning. The companion holds one
 * INetworkRequestInfo shared by every subclass, and init must run before any getService call. A
 * subclass supplies the hosts through IEnvironment and overrides the hooks it needs. The base URL
 * is chosen on the first getService call and reused after that.
 */
package com.common.net.base

import com.common.net.convert.CustomGsonConverterFactory
import com.common.net.convert.ServerErrorHandleListener
import com.common.net.environment.IEnvironment
import com.common.net.error.ExceptionHandler
import com.common.net.http.OkHttp3Creator
import com.common.net.http.ServiceCreator
import com.common.net.interceptors.BaseHeaderInterceptor
import com.common.net.interceptors.BaseResponseInterceptor
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException

/**
 * 网络请求
 */
abstract class NetworkApi : IEnvironment {

    /**
     * Cached by getBaseUrl; an empty string counts as unset and is worked out again.
     */
    private var baseUrl: String? = null

    fun <T> getService(service: Class<T>): T {
        // Fails early when init was never called, because the client setup below reads the shared
        // info with !! in several places.
        if (iNetworkRequestInfo == null) {
            throw IllegalArgumentException("To call NetworkApi, you must init iNetworkRequestInfo first")
        }
        return ServiceCreator.create(service) {
            // base url
            setBaseUrl(this@NetworkApi.getBaseUrl())
            // http client
            setHttpClient(OkHttp3Creator.build {
                // cacheDir
                setCacheDir(iNetworkRequestInfo!!.getApplicationContext().cacheDir)
                // header
                addInterceptor(getHeaderInterceptor(iNetworkRequestInfo))
                // body
                getBodyInterceptor()?.let {
                    // A subclass body interceptor sits between the header interceptor and the
                    // response interceptor.
                    addInterceptor(it)
                }
                // The response interceptor is always added, after any body interceptor and before
                // any cache interceptor.
                addInterceptor(getResponseInterceptor())
                getCacheInterceptor()?.let {
                    addInterceptor(it)
                }
                // debug
                if (iNetworkRequestInfo!!.isDebug()) {
                    // Added last and only in debug mode; Level.BODY logs headers and full bodies
                    // of requests and responses.
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    })
                }
                // 自定义Gson转化
                this@create.getConverterFactoryList().add(
                    CustomGsonConverterFactory.create(object : ServerErrorHandleListener {
                        override fun <T> needThrow(t: T): IOException? {
                            // A non-null return is an ExceptionHandler.ServerException, an
                            // IOException; null means the converter does not throw.
                            return handleServerError(t)
                        }
                    })
                )
                // 证书
                if (iNetworkRequestInfo!!.certificatePem()) {
                    // Pinning is set only when the app asks for it, and unless a subclass
                    // overrides getCertificatePinner, its null default is what gets passed here.
                    setCertificatePinner(getCertificatePinner())
                }
            })
        }
    }

    /**
     * Reads isFormalEnv only while baseUrl is unset, so once a host is cached, later changes to
     * the environment flag do not affect this instance.
     */
    private fun getBaseUrl(): String {
        if (baseUrl.isNullOrEmpty()) {
            // A formal environment uses formalHost; any other environment uses productionHost.
            baseUrl = if (iNetworkRequestInfo!!.isFormalEnv()) {
                formalHost
            } else {
                productionHost
            }
        }
        return baseUrl!!
    }

    /**
     * The argument is the shared info, which getService has already checked is not null.
     */
    open fun getHeaderInterceptor(iNetworkRequestInfo: INetworkRequestInfo?): BaseHeaderInterceptor {
        return BaseHeaderInterceptor(iNetworkRequestInfo)
    }

    open fun getResponseInterceptor(): BaseResponseInterceptor {
        return BaseResponseInterceptor()
    }

    /**
     * The body and cache hooks return null by default, and getService adds nothing for a null
     * result.
     */
    open fun getBodyInterceptor(): Interceptor? {
        return null
    }

    open fun getCacheInterceptor(): Interceptor? {
        return null
    }

    open fun getCertificatePinner(): CertificatePinner? {
        return null
    }

    /**
     * 业务错误统一处理
     */
    open fun <T> handleServerError(t: T): ExceptionHandler.ServerException? {
        // The null default means no parsed response is turned into a ServerException.
        return null
    }

    companion object {
        private val TAG: String = NetworkApi::class.java.simpleName

        /**
         * Process-wide and shared by all NetworkApi subclasses; a later init replaces it for any
         * getService call made after it.
         */
        private var iNetworkRequestInfo: INetworkRequestInfo? = null

        fun init(networkRequestInfo: INetworkRequestInfo) {
            this.iNetworkRequestInfo = networkRequestInfo
        }
    }
}
