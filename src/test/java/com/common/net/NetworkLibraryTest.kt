/*
 * Tests the network library under Robolectric against a MockWebServer. Api1 points both hosts at
 * the server, and getService builds Api from it. The tests then check headers, the lps query
 * parameter, and the results of safeApiCall and apiCall. They also check the per-method timeout,
 * how ExceptionHandler turns HTTP errors and exception types into codes, and that safeLaunch hands
 * its error to the main thread. setUp must start the server and call NetworkApi.init before
 * getService.
 */
package com.common.net

import android.os.Looper
import androidx.lifecycle.ViewModel
import com.common.net.annotaion.TimeoutAnnotation
import com.common.net.base.BaseRemoteData
import com.common.net.base.BaseRequest
import com.common.net.base.KResult
import com.common.net.base.NetworkApi
import com.common.net.base.safeLaunch
import com.common.net.error.ExceptionHandler
import com.dallenia.utils.NetworkRequestInfo
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.apache.http.conn.ConnectTimeoutException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class NetworkLibraryTest {

    /**
     * slow carries TimeoutAnnotation(1); a two-second header delay fails that call but not info.
     */
    interface Api {
        @GET("user/info")
        suspend fun info(): BaseRemoteData<Map<String, String>>

        @GET("media/s3/signed/url")
        suspend fun signed(): BaseRemoteData<Map<String, String>>

        @TimeoutAnnotation(1)
        @GET("slow")
        suspend fun slow(): BaseRemoteData<Map<String, String>>
    }

    /**
     * Both hosts are the mock server, so the requests reach it whichever host NetworkApi picks.
     */
    class Api1(host: String) : NetworkApi() {
        override val productionHost = host
        override val formalHost = host
    }

    private val server = MockWebServer()
    private lateinit var api: Api
    /**
     * Code 0 counts as success here; the expected value is the data map, name to a.
     */
    private val ok = """{"code":0,"msg":"","data":{"name":"a"}}"""

    @Before
    fun setUp() {
        server.start()
        NetworkApi.init(NetworkRequestInfo(RuntimeEnvironment.getApplication()))
        // The server URL ends in "/", so Retrofit accepts it as the base URL.
        api = Api1(server.url("/").toString()).getService(Api::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Runs safeApiCall blocking, with an error callback that does nothing.
     */
    private fun <T : Any> call(block: suspend () -> BaseRemoteData<T>): KResult<T> =
        runBlocking { BaseRequest().safeApiCall(block, {}) }

    @Test
    fun serviceSendsHeadersAndTimestampAndReturnsData() {
        server.enqueue(MockResponse().setBody(ok))
        assertEquals(KResult.Success(mapOf("name" to "a")), call { api.info() })
        val request = server.takeRequest()
        // Each of these headers must be present on the request; the header name is the assertion
        // message.
        for (header in listOf("os", "vc", "vn", "pkg", "channel", "lang", "m2", "ts")) {
            assertNotNull(header, request.getHeader(header))
        }
        assertEquals("10001", request.getHeader("vc"))
        assertEquals("paopao", request.getHeader("pkg"))
        // user/info gets an lps query parameter added, while media/s3/signed/url does not.
        assertNotNull(request.requestUrl!!.queryParameter("lps"))

        server.enqueue(MockResponse().setBody(ok))
        // apiCall returns the data itself rather than a KResult.
        assertEquals(mapOf("name" to "a"), runBlocking { BaseRequest().apiCall { api.signed() } })
        assertNull(server.takeRequest().requestUrl!!.queryParameter("lps"))
    }

    @Test
    fun failuresBecomeErrorsWithTheirCodes() {
        // A bare 500 becomes KResult.Error with code 500 and message INTERNAL SERVER ERROR. The
        // same exception also reaches the error callback.
        server.enqueue(MockResponse().setResponseCode(500))
        var handled: ExceptionHandler.ResponseException? = null
        val result = runBlocking { BaseRequest().safeApiCall({ api.info() }, { handled = it }) }
        assertEquals(500, (result as KResult.Error).exception.code)
        assertEquals("INTERNAL SERVER ERROR", result.exception.message)
        assertEquals(result.exception, handled)

        // Valid JSON followed by extra text fails to parse, so the call ends as an error.
        server.enqueue(MockResponse().setBody("$ok trailing"))
        assertTrue(call { api.info() } is KResult.Error)
    }

    @Test
    fun timeoutAnnotationSetsTheMethodsTimeout() {
        // Two delayed responses are queued. slow consumes the first and times out. info gets the
        // second and waits past two seconds, so info's timeout is longer.
        server.enqueue(MockResponse().setBody(ok).setHeadersDelay(2, TimeUnit.SECONDS))
        server.enqueue(MockResponse().setBody(ok).setHeadersDelay(2, TimeUnit.SECONDS))
        assertTrue(call { api.slow() } is KResult.Error)
        assertTrue(call { api.info() } is KResult.Success)
    }

    @Test
    fun exceptionHandlerMapsCodesAndTypes() {
        // Builds an HttpException whose error body is {"c":7}, used by the converting callback
        // below.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "{\"c\":7}".toResponseBody()))
        // For each status code, the expected message; 400 is listed with NETWORK ERROR.
        val expected = mapOf(401 to "UNAUTHORIZED", 403 to "FORBIDDEN", 404 to "NOT FOUND",
            408 to "REQUEST TIMEOUT", 502 to "BAD GATEWAY", 503 to "SERVICE UNAVAILABLE",
            504 to "GATEWAY TIMEOUT", 400 to "NETWORK ERROR")
        for ((code, message) in expected) {
            val e = ExceptionHandler.handleException(http(code))
            assertEquals(code, e.code)
            assertEquals(message, e.message)
        }
        // When the body contains "c":7, this callback replaces the status mapping: the 400 comes
        // back as code 7, message seven.
        val converting = object : ExceptionHandler.OnConvertHttpExceptionCallback {
            override fun onConvertHttpException(response: String?) =
                if (response!!.contains("\"c\":7")) ExceptionHandler.ServerException(7, "seven") else null
        }
        val converted = ExceptionHandler.handleException(http(400), converting)
        assertEquals(7, converted.code)
        assertEquals("seven", converted.message)
        // When the callback returns null, the mapping falls back to the status, so 404 stays 404.
        val declining = object : ExceptionHandler.OnConvertHttpExceptionCallback {
            override fun onConvertHttpException(response: String?): ExceptionHandler.ServerException? = null
        }
        assertEquals(404, ExceptionHandler.handleException(http(404), declining).code)

        // A ServerException keeps its own code. JsonParseException maps to 600, ConnectException
        // to 601, SSLHandshakeException to 602 and ConnectTimeoutException to 603; the
        // IllegalStateException gets 800.
        val types = mapOf(ExceptionHandler.ServerException(42, "m") to 42, JsonParseException("x") to 600,
            ConnectException() to 601, SSLHandshakeException("x") to 602,
            ConnectTimeoutException() to 603, IllegalStateException() to 800)
        for ((exception, code) in types) {
            assertEquals(code, ExceptionHandler.handleException(exception).code)
        }
    }

    @Test
    fun safeLaunchDeliversTheConvertedErrorOnMain() {
        var error: Throwable? = null
        var onMain = false
        // The launched block throws at once. The handler records the error and whether it ran on
        // the main looper.
        object : ViewModel() {}.safeLaunch({ throw ConnectException() }) {
            error = it
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        // The main looper has to be idled for posted work to run; the five-second deadline ends
        // the wait instead of hanging.
        val deadline = System.currentTimeMillis() + 5000
        while (error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The ConnectException reaches the handler already converted, as code 601.
        assertEquals(601, (error as ExceptionHandler.ResponseException).code)
        assertTrue(onMain)
    }
}
