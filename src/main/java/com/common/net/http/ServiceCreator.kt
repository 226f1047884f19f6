/*
 * Creates a Retrofit service from a Config that the caller's block fills in; when no client is
 * set, Retrofit uses its own default OkHttpClient.
 */
package com.common.net.http

import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Builds a Retrofit service from a base url, a client and the converter factories, in the order
 * they were added.
 */
object ServiceCreator {

    fun <T> create(service: Class<T>, config: Config.() -> Unit): T {
        val options = Config().apply(config)
        // baseUrl starts as "", which Retrofit rejects, so the block must call setBaseUrl.
        val builder = Retrofit.Builder().baseUrl(options.baseUrl)
        options.httpClient?.let { builder.client(it) }
        options.getConverterFactoryList().forEach { builder.addConverterFactory(it) }
        return builder.build().create(service)
    }

    class Config {
        internal var baseUrl = ""
        internal var httpClient: OkHttpClient? = null
        private val converterFactoryList = mutableListOf<Converter.Factory>()

        fun setBaseUrl(baseUrl: String) {
            this.baseUrl = baseUrl
        }

        fun setHttpClient(httpClient: OkHttpClient) {
            this.httpClient = httpClient
        }

        /**
         * This returns the live list, so the block adds factories to it directly, and Retrofit
         * asks them in that order.
         */
        fun getConverterFactoryList(): MutableList<Converter.Factory> = converterFactoryList
    }
}
