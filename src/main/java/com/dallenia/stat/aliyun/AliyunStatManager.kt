/*
 * Buffers statistic records in memory and uploads them in batches to an Aliyun log service through
 * a log producer client that needs temporary credentials. Records come in through saveStat. A
 * background handler thread runs a 15-second tick that calls prepareReportStat, which saveStat
 * also calls directly once 30 records are waiting. Each report first checks the cached token and
 * fetches a new one asynchronously when it is missing or expired; otherwise it moves up to 100
 * records into producer logs that carry the shared common parameters. When a tick finds nothing to
 * send, the timer stops and an idle callback fires 30 seconds later unless a new record arrives
 * first.
 */
package com.dallenia.stat.aliyun

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.TextUtils
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.common.net.base.KResult
import com.dallenia.stat.StatEngine
import com.dallenia.stat.StatEntity
import com.dallenia.stat.request.StatRequest
import com.dallenia.stat.request.TokenData
import com.dallenia.utils.SPUtils
import com.dallenia.utils.StatUtils
import com.dallenia.utils.Utils
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AliyunStatManager {
    /**
     * Fields added to every outgoing log; entries with an empty value are skipped when logs are
     * built.
     */
    private val commonParams: MutableMap<String, String> = ConcurrentHashMap()
    private var logProducerConfig: LogProducerConfig? = null
    private var client: LogProducerClient? = null
    internal val statRequest: StatRequest by lazy {
        StatRequest()
    }
    /**
     * Pending records, shared between callers of saveStat and the handler thread, and locked as a
     * whole while a batch is cut out.
     */
    private val statEntities: MutableList<StatEntity> = Collections.synchronizedList(ArrayList())
    private var onStatIdleListener: OnStatIdleListener? = null
    /**
     * Set when a tick found the buffer empty and did not reschedule itself; saveStat uses it to
     * restart the timer.
     */
    private val prepareStop = AtomicBoolean(false)
    /**
     * Keeps more than one token request from running at a time.
     */
    private val isRequestToken = AtomicBoolean(false)
    /**
     * Time when the last token request finished, successful or not; used for the 5-second
     * throttle.
     */
    private var lastRequestTokenTime: Long = 0
    private var tokenData: TokenData? = null
    private lateinit var timerRunnable: StatTimerRunnable
    private lateinit var stopTimerRunnable: StopTimerRunnable
    private lateinit var handlerThread: HandlerThread
    private lateinit var serviceHandler: Handler
    /**
     * Constructing the manager starts a token request and the background timer, so the first tick
     * comes 15 seconds after creation.
     */
    init {
        updateToken()
        initTimer()
    }

    /**
     * Runs on the caller's thread. Each new record cancels any pending idle notification. At 30 or
     * more buffered records a report starts at once on this thread; otherwise, if the timer
     * stopped after an empty tick, it is restarted here.
     */
    internal fun saveStat(statEntity: StatEntity) {
        statEntities.add(statEntity)
        serviceHandler.removeCallbacks(stopTimerRunnable)
        if (statEntities.size >= MAX_REPORT_COUNT) {
            prepareReportStat()
        } else if (prepareStop.compareAndSet(true, false)) {
            serviceHandler.postDelayed(timerRunnable, STAT_INTERVAL)
        }
    }

    internal fun forceReport() {
        prepareReportStat()
    }

    /**
     * A null value is stored as an empty string, which keeps the key out of outgoing logs.
     */
    fun updateCommonParam(key: String, value: String?) {
        commonParams[key] = value ?: ""
    }

    /**
     * Both pending runnables are removed first so each path below leaves only the one it posts. An
     * empty buffer ends the periodic cycle and schedules only the idle callback.
     */
    private fun prepareReportStat() {
        serviceHandler.removeCallbacks(timerRunnable)
        serviceHandler.removeCallbacks(stopTimerRunnable)
        if (statEntities.isEmpty()) {
            serviceHandler.postDelayed(stopTimerRunnable, STOP_TIMER_INTERVAL)
            prepareStop.set(true)
            return
        }
        var tokenData = tokenData
        if (tokenData == null) {
            updateToken()
            serviceHandler.postDelayed(timerRunnable, STAT_INTERVAL)
            return
        } else if (tokenData.expireTime > 0 && tokenData.expireTime < System.currentTimeMillis() - tokenData.diffTime) {
            updateToken()
            serviceHandler.postDelayed(timerRunnable, STAT_INTERVAL)
            return
        }
        // The field is read again because a token request on another thread may have cleared it
        // after the checks above; if it is null now, no batch is sent but the timer is still
        // rescheduled.
        tokenData = this.tokenData
        if (tokenData != null) {
            // Holding the list's own lock keeps saveStat from adding while the size is read and
            // the head is copied and removed. With 130 records, the first 100 are sent now and 30
            // stay for the next tick.
            synchronized(statEntities) {
                val statCount = statEntities.size
                val reportStat = if (statCount >= MAX_PER_REPORT_COUNT) {
                    ArrayList(statEntities.subList(0, MAX_PER_REPORT_COUNT))
                } else {
                    ArrayList(statEntities.subList(0, statCount))
                }
                statEntities.removeAll(reportStat)
                doReportStat(reportStat, tokenData.diffTime)
            }
        }

        serviceHandler.postDelayed(timerRunnable, STAT_INTERVAL)
    }


    /**
     * Each record becomes one producer log: its own fields first, then every non-empty common
     * parameter. The offset passed in is the token's diffTime.
     */
    private fun doReportStat(reportStat: ArrayList<StatEntity>, offset: Long) {
        for (statEntity in reportStat) {
            Log().let { log ->
                for (info in statEntity.paramsMap.entries) {
                    // createTime is shifted by the offset, so 10000 with offset 300 becomes 9700;
                    // a value that does not parse as a Long leaves createTime out of the log.
                    if (TextUtils.equals("createTime", info.key)) {
                        try {
                            log.putContent("createTime",  (info.value.toLong() - offset).toString())
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    } else {
                        log.putContent(info.key, info.value)
                    }
                }
                for (commonParam in commonParams.entries) {
                    if (!TextUtils.isEmpty(commonParam.value)) {
                        log.putContent(commonParam.key,  commonParam.value)
                    }
                }
                client?.addLog(log)
            }
        }
    }

    /**
     * Returns at once while another request is running, or within 5 seconds of the previous
     * request finishing; in the throttled case the cached token is kept.
     */
    internal fun updateToken() {
        if (!isRequestToken.compareAndSet(false, true)) {
            return
        }
        if (System.currentTimeMillis() - lastRequestTokenTime < MIN_REQUEST_TOKEN_INTERVAL) {
            isRequestToken.set(false)
            return
        }
        // Clearing the token makes prepareReportStat hold records back until a successful response
        // arrives.
        tokenData = null
        GlobalScope.launch(Dispatchers.IO) {
            val result = statRequest.getAliyunToken()
            lastRequestTokenTime = System.currentTimeMillis()
            if (result is KResult.Success) {
                // The token, config and client are updated on the main thread. The client is
                // created only once; later tokens only refresh the config's credentials. A failed
                // request leaves the token null, so the next report attempt requests again.
                withContext(Dispatchers.Main) {
                    tokenData = result.data
                    updateLogProducerConfig(result.data)
                    if (client == null) {
                        client = LogProducerClient(logProducerConfig, object : LogProducerCallback {
                            override fun onCall(code: Int,
                                                requestId: String?,
                                                message: String?,
                                                sendCount: Int,
                                                errorCount: Int) {
                                // A non-zero result code from the producer triggers a new token
                                // request, which pauses reporting until fresh credentials arrive.
                                if (code != 0) {
                                    updateToken()
                                }
                            }
                        })
                    }
                    isRequestToken.set(false)
                }
            } else {
                isRequestToken.set(false)
            }
        }
    }

    /**
     * Returns without touching the config when the token has no credentials. The first token fixes
     * endpoint, project and logstore; later calls only swap the access key pair and security
     * token.
     */
    internal fun updateLogProducerConfig(tokenData: TokenData) {
        tokenData.utcToLocal()
        val credentials = tokenData.credentials ?: return
        if (logProducerConfig == null) {
            logProducerConfig = LogProducerConfig(tokenData.endpoint,
                    tokenData.logProject,
                    tokenData.logstore,
                    credentials.accessKeyId,
                    credentials.accessKeySecret,
                    credentials.securityToken).apply {
                // 设置 topic
                this.setTopic("androidTopic")
                //设置发送日志的大小
                this.setPacketLogBytes(1024 * 1024)
                //设置发送日志的数量
                this.setPacketLogCount(1024)
                //设置发送日志的时间间隔
                this.setPacketTimeout(3000)
                //设置每个日志分区缓存的最大日志数量
                this.setMaxBufferLimit(64 * 1024 * 1024)
                //设置发送的并发数
                this.setSendThreadCount(1)
                //打开持久化
                this.setPersistent(1)
                //设置持久化文件路径
                this.setPersistentFilePath(Utils.getApp().filesDir.toString() + "/log_hongbao.dat")
                //设置持久化强制刷新
                this.setPersistentForceFlush(1)
                //持久化文件轮转的最大数量
                this.setPersistentMaxFileCount(10)
                //持久化文件的大小
                this.setPersistentMaxFileSize(1024 * 1024)
                //设置持久化文件保存的最大日志数量
                this.setPersistentMaxLogCount(64 * 1024)
                //设置创建连接的超时时间
                this.setConnectTimeoutSec(10)
                //设置发送超时时间
                this.setSendTimeoutSec(15)
                //设置销毁 flusher 线程的等待超时时间
                this.setDestroyFlusherWaitSec(2)
                //设置销毁 sender 线程的等待超时时间
                this.setDestroySenderWaitSec(2)
                //设置日志压缩方式
                this.setCompressType(1)
                // The unary minus applies before the division, so diffTime 4500 gives -4500 / 1000
                // = -4 seconds, truncated toward zero.
                this.setNtpTimeOffset(-tokenData.diffTime.toInt() / 1000)
                //设置可持久化日志的最大时长
                this.setMaxLogDelayTime(7 * 24 * 60 * 60)
                //设置是否丢弃延迟日志
                this.setDropDelayLog(0)
                //设置未授权时是否丢弃所有日志
                this.setDropUnauthorizedLog(0)
            }
        } else {
            logProducerConfig?.resetSecurityToken(credentials.accessKeyId,
                    credentials.accessKeySecret,
                    credentials.securityToken)
        }
    }

    /**
     * Values from the stat callback are written only when one is registered. A failure reading m2
     * is ignored and leaves any earlier m2 value in place.
     */
    fun initCommonParams() {
        StatEngine.getStatCallback()?.let {
            commonParams["pkg"] = it.getPkgName()
            commonParams["env"] = if (it.isFormal()) "release" else "dev"
            commonParams["channel"] = it.getFlavor()
            commonParams["version"] = it.getVersionName()
            commonParams["platform"] = it.getPlatform()
            commonParams["language"] = it.getLanguage()
        }
        commonParams["brand"] = Build.MANUFACTURER.lowercase()
        commonParams["model"] = Build.MODEL.lowercase()
        commonParams["sdk"] = StatUtils.getSDKVersion()
        commonParams["activate"] = SPUtils.getInstance().getLong("activate", 0).toString()
        commonParams["uid"] = StatUtils.getUid()
        try {
            commonParams["m2"] = StatUtils.getM2()
        } catch (ignored: java.lang.Exception) {
        }
        commonParams["mac"] = StatUtils.getNewMac()
    }

    /**
     * Must finish before saveStat or prepareReportStat is used, since both rely on the handler and
     * runnables set here.
     */
    private fun initTimer() {
        timerRunnable = StatTimerRunnable().also {
            stopTimerRunnable = StopTimerRunnable()
            handlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
            handlerThread.start()
            serviceHandler = Handler(handlerThread.looper)
            serviceHandler.postDelayed(it, STAT_INTERVAL)
        }
    }

    internal fun quit() {
        // Only the periodic runnable is removed. quit() then drops any other pending messages
        // together with the looper; the log producer client and its sender are destroyed.
        serviceHandler.removeCallbacks(timerRunnable)
        handlerThread.quit()
        client?.destroyLogProducer()
    }

    internal fun setOnStatIdleListener(onStatIdleListener: OnStatIdleListener) {
        this.onStatIdleListener = onStatIdleListener
    }

    internal interface OnStatIdleListener {
        fun onIdleCalled()
    }

    internal inner class StatTimerRunnable: Runnable {
        override fun run() {
           prepareReportStat()
        }
    }

    /**
     * Posted 30 seconds after an empty tick and cancelled by any new record or report, so the
     * listener hears only of a buffer that stayed empty that long.
     */
    internal inner class StopTimerRunnable: Runnable {
        override fun run() {
            onStatIdleListener?.onIdleCalled()
        }
    }

    companion object {
        private const val TAG = "StatManager"
        private const val STAT_INTERVAL: Long = 15 * 1000L
        /**
         * Buffer size at which saveStat reports without waiting for the tick.
         */
        private const val MAX_REPORT_COUNT: Int = 30
        /**
         * Largest number of records moved into producer logs per report.
         */
        private const val MAX_PER_REPORT_COUNT: Int = 100
        private const val STOP_TIMER_INTERVAL = 30 * 1000L
        private const val MIN_REQUEST_TOKEN_INTERVAL = 5 * 1000L
    }
}
