/*
 * Builds an OkHttpClient from a Config that the caller's block fills in: a disk cache only when a
 * directory was set, then the collected interceptors, then a certificate pinner if one was given.
 */
package com.common.net.http

import java.io.File
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Builds the OkHttpClient: an HTTP cache in the cache dir, the interceptors in the order added and
 * an optional certificate pinner.
 */
object OkHttp3Creator {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024

    fun build(config: Config.() -> Unit): OkHttpClient {
        val options = Config().apply(config)
        val builder = OkHttpClient.Builder()
        // With no cache dir the client has no HTTP cache; with one, the cache lives in its http
        // subfolder.
        options.cacheDir?.let { builder.cache(Cache(File(it, "http"), CACHE_SIZE)) }
        // They are added as application interceptors in list order, and each call runs them in
        // that order.
        options.interceptors.forEach { builder.addInterceptor(it) }
        options.certificatePinner?.let { builder.certificatePinner(it) }
        return builder.build()
    }

    class Config {
        internal var cacheDir: File? = null
        internal val interceptors = mutableListOf<Interceptor>()
        internal var certificatePinner: CertificatePinner? = null

        fun setCacheDir(cacheDir: File) {
            this.cacheDir = cacheDir
        }

        fun addInterceptor(interceptor: Interceptor) {
            interceptors.add(interceptor)
        }

        /**
         * Passing null clears the pinner, so the client is built without pinning.
         */
        fun setCertificatePinner(certificatePinner: CertificatePinner?) {
            this.certificatePinner = certificatePinner
        }
    }
}
