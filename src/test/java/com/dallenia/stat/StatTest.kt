package com.dallenia.stat

import android.os.Looper
import android.os.Parcel
import com.common.net.base.KResult
import com.common.net.base.NetworkApi
import com.dallenia.stat.request.StatRequest
import com.dallenia.utils.NetworkRequestInfo
import com.rennotra.master.AppState
import com.rennotra.master.CommApplication
import com.rennotra.master.LauncherActivity
import com.rennotra.master.SplashActivity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's back end and log store are a MockWebServer on the port of the app's host setting.
 */
@RunWith(RobolectricTestRunner::class)
class StatTest {

    /**
     * A path under /logstores/app_events counts as a send; every other request is answered as a
     * token request.
     */
    inner class Backend : Dispatcher() {
        val tokens = AtomicInteger()
        val sends = AtomicInteger()
        val logs = CopyOnWriteArrayList<JSONObject>()
        /**
         * These are volatile because MockWebServer calls dispatch on its own threads while the
         * test thread changes them. By default the head is valid, the token runs an hour, the
         * clocks agree and the store accepts.
         */
        @Volatile var headCode = 200
        @Volatile var expiration: Long = System.currentTimeMillis() + 3_600_000
        @Volatile var serverBehind = 0L
        @Volatile var storeStatus = 200

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.path!!.startsWith("/logstores/app_events")) {
                sends.incrementAndGet()
                // Only bodies the store accepts are recorded, so logs holds exactly the events
                // that went through.
                if (storeStatus == 200) logs.add(JSONObject(request.body.readUtf8()))
                return MockResponse().setResponseCode(storeStatus)
            }
            tokens.incrementAndGet()
            // The expiration is formatted as UTC with a literal Z. A new SimpleDateFormat per
            // request avoids sharing that non-thread-safe class.
            val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
            // serverTimestamp is now minus serverBehind; with serverBehind 60,000 the server looks
            // one minute behind the device.
            return MockResponse().setBody("""{"head":{"code":$headCode,"status":0,"time":0,"msg":"head $headCode"},
                "data":{"logstore":"app_events","logProject":"p","endpoint":"http://127.0.0.1:8866",
                "serverTimestamp":${System.currentTimeMillis() - serverBehind},"credentials":{"accessKeyId":"i",
                "accessKeySecret":"s","securityToken":"t","expiration":"${utc.format(Date(expiration))}"}}}""")
        }

        /**
         * keys lists the key of each stored log in arrival order. log(key) returns the first match
         * and throws if there is none.
         */
        fun keys() = logs.map { it.getString("key") }
        fun log(key: String) = logs.first { it.getString("key") == key }
    }

    private val server = MockWebServer()
    private val backend = Backend()

    @Before
    fun setUp() {
        server.dispatcher = backend
        // Binds the fixed port that the token's endpoint names, so the sends come back to this
        // server.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8866)
    }

    @After
    fun tearDown() {
        // Clearing the statics also quits the stat managers' timers before the server goes away.
        AppState.reset()
        server.shutdown()
    }

    /**
     * Polls done. Each round runs step, drains the main looper and sleeps 20 ms, and the test
     * fails with timed out after the given seconds (10 by default).
     */
    private fun until(seconds: Long = 10, step: () -> Unit = {}, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            step()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Waits for wall-clock time while still draining the main looper, so posted work keeps
     * running.
     */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        until { System.currentTimeMillis() >= end }
    }

    /**
     * Waits for exactly one token fetch, then 300 ms more for the start-up work to settle.
     */
    private fun startStats() {
        (RuntimeEnvironment.getApplication() as CommApplication).initSdk(false)
        until { backend.tokens.get() == 1 }
        settle(300)
    }

    /**
     * Calls onReport on each round until an event with this key has been stored.
     */
    private fun report(key: String) = until(step = { StatEngine.onReport() }) { key in backend.keys() }

    @Test
    fun gameEventReachesTheStoreWithTheCommonParams() {
        startStats()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // An event passed with an empty StatEntity is never stored, as the last assertion checks.
        StatEngine.onEvent("purchase", StatEntity())
        activity.statEngine("level_up", "win", "3", "map", "a", "b", "c", "d")
        report("level_up")
        val log = backend.log("level_up")
        val expected = mapOf("action" to "win", "label" to "3", "refer" to "map", "extra" to "a", "extra1" to "b",
            "extra2" to "c", "extra3" to "d", "pkg" to "com.rennotra.master", "env" to "release",
            "channel" to "cube", "version" to "1.2.1", "platform" to "default", "language" to "zh", "sdk" to "35")
        for ((key, value) in expected) assertEquals(key, value, log.getString(key))
        for (key in listOf("brand", "model", "activate", "oaid", "event_id", "createTime")) {
            assertTrue(key, log.getString(key).isNotEmpty())
        }
        // Starting stats also sends an online event.
        assertTrue("online" in backend.keys())
        assertFalse("purchase" in backend.keys())
    }

    @Test
    fun sessionTimeIsSentWhenTheAppGoesToTheBackgroundNotWhenLeavingTheSplash() {
        startStats()
        // Stopping the splash adds no time event; only the launcher's stop does, so exactly one is
        // sent.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop()
        Robolectric.buildActivity(LauncherActivity::class.java).setup().pause().stop()
        report("time")
        assertEquals(1, backend.keys().count { it == "time" })
        assertEquals("use", backend.log("time").getString("action"))
        assertTrue(backend.log("time").getString("extra").toLong() >= 0)
        // Each resumed activity sends an active event whose refer is its class name, in the order
        // they ran.
        assertEquals(listOf("SplashActivity", "LauncherActivity"),
            backend.logs.filter { it.getString("key") == "active" }.map { it.getString("refer") })
    }

    @Test
    fun withoutTokenItIsFetchedFirstThenThirtySendAtOnceAndAtMostHundredATick() {
        // With head code 500 the token is unusable, so nothing can be sent yet.
        backend.headCode = 500
        startStats()
        repeat(150) { StatEngine.onEvent("e$it") } // with "online", 151 queued
        settle(300)
        // 150 events plus online makes 151 queued, and none has been sent.
        assertEquals(0, backend.sends.get())
        backend.headCode = 200
        settle(5000)
        StatEngine.onReport()
        // onReport fetches a fresh token (the second fetch) before any send.
        until { backend.tokens.get() == 2 }
        settle(1000)
        StatEngine.onReport()
        // One report sends only 100 of the 151.
        until { backend.logs.size == 100 }
        settle(300)
        assertEquals(100, backend.logs.size)
        // Advancing the main looper 15 seconds per round lets later ticks send the remaining 51,
        // for 151 in all.
        until(step = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)) }) { backend.logs.size == 151 }

        repeat(29) { StatEngine.onEvent("f$it") }
        settle(300)
        // 29 new events stay queued.
        assertEquals(151, backend.logs.size)
        StatEngine.onEvent("f29")
        // The thirtieth event triggers a send at once without a report: 151 + 30 = 181.
        until { backend.logs.size == 181 }
    }

    @Test
    fun expiredTokenIsFetchedAgainBeforeSending() {
        // The token expired a minute ago, so the next report must fetch another token first.
        backend.expiration = System.currentTimeMillis() - 60_000
        startStats()
        StatEngine.onEvent("e")
        settle(5000)
        backend.expiration = System.currentTimeMillis() + 3_600_000
        StatEngine.onReport()
        until { backend.tokens.get() == 2 }
        // The second token fetch happened without any send having come before it.
        assertEquals(0, backend.sends.get())
        report("e")
    }

    @Test
    fun refusedSendFetchesANewToken() {
        // The store refuses every send with 401.
        backend.storeStatus = 401
        startStats()
        settle(5000)
        StatEngine.onEvent("e")
        StatEngine.onReport()
        // A refused send is followed by a second token fetch.
        until { backend.tokens.get() == 2 }
    }

    @Test
    fun commonParamsAddedWhileLogsAreBuiltDoNotBreakTheSend() {
        startStats()
        // A second thread adds 3000 common params while this thread builds events in batches of
        // 30, each batch big enough to trigger a send at once.
        val adder = thread { repeat(3000) { StatEngine.updateCommonParam("p$it", "v") } }
        while (adder.isAlive) repeat(30) { StatEngine.onEvent("e") }
        StatEngine.onEvent("after")
        report("after")
        // The event sent after the adder finished carries the last param, p2999.
        assertEquals("v", backend.log("after").getString("p2999"))
    }

    @Test
    fun invalidHeadBecomesAnErrorWithItsCodeAndMessage() {
        backend.headCode = 403
        // getAliyunToken goes through NetworkApi, which has to be initialised first when stats are
        // not started.
        NetworkApi.init(NetworkRequestInfo(RuntimeEnvironment.getApplication()))
        val result = runBlocking { StatRequest().getAliyunToken() } as KResult.Error
        assertEquals(403, result.exception.code)
        // The invalid head's code and msg become the error's code and message.
        assertEquals("head 403", result.exception.message)
    }

    @Test
    fun disabledStatsDropEventsNullCommonParamIsRemovedAndCreateTimeFollowsServerClock() {
        backend.serverBehind = 60_000
        startStats()
        // Events sent while stats are disabled are dropped rather than queued.
        StatEngine.enableStat(false)
        StatEngine.onEvent("dropped")
        StatEngine.enableStat(true)
        // A null value removes the channel param from later events.
        StatEngine.updateCommonParam("channel", null)
        val entity = StatEntity()
        StatEngine.onEvent("kept", entity)
        report("kept")
        assertFalse("dropped" in backend.keys())
        assertFalse(backend.log("kept").has("channel"))
        // The server runs 60,000 ms behind. The entity's device createTime minus the stored
        // createTime is therefore about 60,000; the range allows 2 s of slack.
        val shift = entity.paramsMap["createTime"]!!.toLong() - backend.log("kept").getString("createTime").toLong()
        assertTrue("$shift", shift in 60_000..62_000)
    }

    @Test
    fun statEntityParcelRoundTrip() {
        // The second argument is empty, and that leaves no label key in paramsMap.
        val entity = StatEntity("a", "", "r")
        val parcel = Parcel.obtain()
        entity.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0)
        val copy = StatEntity.CREATOR.createFromParcel(parcel)
        assertEquals(entity, copy)
        assertEquals(entity.paramsMap, copy.paramsMap)
        assertFalse(copy.paramsMap.containsKey("label"))
    }
}
