/*
 * Maps any Throwable from a network call to a ResponseException with a numeric code and a short
 * message, and keeps the original as its cause. An HttpException may first go to an
 * OnConvertHttpExceptionCallback, which reads the error body and can supply a business code and
 * message; otherwise the HTTP status is used. Parse, connect, SSL and timeout failures get codes
 * from 600 to 603, and anything unmatched gets 800.
 */
package com.common.net.error

import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.text.ParseException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionHandler {

    private const val UNAUTHORIZED = 401
    private const val FORBIDDEN = 403
    private const val NOT_FOUND = 404
    private const val REQUEST_TIMEOUT = 408
    private const val INTERNAL_SERVER_ERROR = 500
    private const val BAD_GATEWAY = 502
    private const val SERVICE_UNAVAILABLE = 503
    private const val GATEWAY_TIMEOUT = 504
    /**
     * Codes from 600 up are not HTTP statuses. They label failures in which no server status is
     * involved.
     */
    private const val PARSE_ERROR = 600
    private const val NETWORK_ERROR = 601
    private const val SSL_ERROR = 602
    private const val TIMEOUT_ERROR = 603
    private const val UNKNOWN_ERROR = 800

    /**
     * Desc:处理http异常，构造出通用的异常 同时开放监听接口，用于对服务器返回的错误数据进行错误码的判定
     */
    fun handleException(
        e: Throwable,
        callback: OnConvertHttpExceptionCallback? = null
    ): ResponseException {
        val ex: ResponseException
        when (e) {
            is HttpException -> {
                callback?.let {
                    // Reading the error body consumes it, so nothing later can read it again from
                    // this response.
                    val errorBody = e.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val convertHttpException =
                            callback.onConvertHttpException(errorBody)
                        // If the callback returns null, handling falls through to the status-code
                        // mapping below.
                        if (convertHttpException != null) {
                            ex = ResponseException(
                                convertHttpException.errorCode,
                                convertHttpException.errorMsg,
                                e
                            )
                            return ex
                        }
                    }
                }
                // A status with no case here, such as 400, gets "NETWORK ERROR" but keeps its own
                // code.
                val appendThrowMessage: String = when (e.code()) {
                    UNAUTHORIZED -> "UNAUTHORIZED"
                    FORBIDDEN -> "FORBIDDEN"
                    NOT_FOUND -> "NOT FOUND"
                    REQUEST_TIMEOUT -> "REQUEST TIMEOUT"
                    GATEWAY_TIMEOUT -> "GATEWAY TIMEOUT"
                    INTERNAL_SERVER_ERROR -> "INTERNAL SERVER ERROR"
                    BAD_GATEWAY -> "BAD GATEWAY"
                    SERVICE_UNAVAILABLE -> "SERVICE UNAVAILABLE"
                    else -> "NETWORK ERROR"
                }
                ex = ResponseException(e.code(), appendThrowMessage, e)
            }
            is ServerException -> ex = ResponseException(e.errorCode, e.errorMsg, e)
            is JsonParseException, is JSONException, is ParseException -> ex = ResponseException(
                PARSE_ERROR,
                "JSON PARSE ERROR",
                e
            )
            is ConnectException -> ex = ResponseException(NETWORK_ERROR, "CONNECT ERROR", e)
            is SSLHandshakeException -> ex =
                ResponseException(SSL_ERROR, "CERTIFICATE VALIDATION FAILED", e)
            is ConnectTimeoutException -> ex = ResponseException(TIMEOUT_ERROR, "CONNECT TIMEOUT", e)
            else -> ex = ResponseException(UNKNOWN_ERROR, "UNKNOWN EXCEPTION", e)
        }
        return ex
    }

    /**
     * Desc:服务器业务的异常
     */
    data class ServerException(val errorMsg: String) : IOException() {
        /**
         * errorCode stays null when only a message is given, and handleException passes that null
         * code on. Only errorMsg is used in the generated equals, hashCode and toString.
         */
        var errorCode: Int? = null

        constructor(errorCode: Int, errorMsg: String) : this(errorMsg) {
            this.errorCode = errorCode
        }
    }

    /**
     * Desc:通用的error错误对象，方便交互 code 错误码 message 错误描述
     */
    class ResponseException(val code: Int?, message: String?, cause: Throwable?) :
        Throwable(message, cause)


    /**
     * Desc:监听请求错误的回调，让调用者自己处理它们自己的相关业务逻辑
     */
    interface ResponseExceptionListener {
        /**
         * Desc:跳转Splash页面的回调
         */
        fun onJumpSplash()
    }

    /**
     * Desc:将http错误的响应体转换为业务异常 其他基础异常的封装，参考[handleException]
     */
    interface OnConvertHttpExceptionCallback {
        /**
         * response is the raw HTTP error body text. A non-null result supplies both the code and
         * the message.
         */
        fun onConvertHttpException(response: String?): ServerException?
    }

}
