/*
 * Decorates each outgoing OkHttp request before passing it down the chain. It adds an os header,
 * plus app and device headers when request info is given, then calls a hook for subclass headers.
 * It then appends an lps timestamp query parameter unless the URL matches an excluded fragment.
 */
package com.common.net.interceptors

import android.text.TextUtils

import com.common.net.base.INetworkRequestInfo

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

open class BaseHeaderInterceptor(private val networkRequestInfo: INetworkRequestInfo?, ) : Interceptor {

    /**
     * 这些地址不在url上追加lps时间戳参数
     */
    private val noTsUrls: Array<String> = arrayOf(
        "media/s3/signed/url",
        "amazonaws.com"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val realRequest = request.newBuilder()
        realRequest.addHeader("os", "android")
        // Without request info, only the os header and any subclass headers are added.
        if (null != networkRequestInfo) {
            realRequest.addHeader("vc", networkRequestInfo.getAppVersionCode().toString())
            realRequest.addHeader("vn", networkRequestInfo.getAppVersionName())
            realRequest.addHeader("pkg", networkRequestInfo.getFlavorName())
            realRequest.addHeader("channel", "2345")
            realRequest.addHeader("lang", "zh")
            realRequest.addHeader("m2", networkRequestInfo.getM2())
            realRequest.addHeader("ts", System.currentTimeMillis().toString())
        }
        // The hook runs after the base headers, so subclasses can add further headers to the same
        // builder.
        addHeaderParams(realRequest)
        var needInject = true
        // This is a plain substring match against the full URL, so a host such as
        // bucket.amazonaws.com skips the lps parameter.
        for (i in this.noTsUrls) {
            if (!TextUtils.isEmpty(request.url.toString()) && request.url.toString()
                    .contains(i)
            ) {
                needInject = false
                break
            }
        }
        if (needInject) {
            // The URL builder starts from the original URL, so existing query parameters stay and
            // lps is appended after them.
            injectParamsIntoUrl(request.url.newBuilder(), realRequest)
        }
        return chain.proceed(realRequest.build())
    }

    /**
     * 向请求url里添加lps时间戳参数
     */
    private fun injectParamsIntoUrl(
        httpUrlBuilder: HttpUrl.Builder,
        requestBuilder: Request.Builder
    ): Request {
        httpUrlBuilder.addQueryParameter("lps", System.currentTimeMillis().toString())
        // This sets the URL on the shared request builder, so the request built in intercept
        // carries lps.
        requestBuilder.url(httpUrlBuilder.build())
        return requestBuilder.build()
    }

    /**
     * 拦截增加额外的header
     */
    open fun addHeaderParams(builder: Request.Builder) {}
}
