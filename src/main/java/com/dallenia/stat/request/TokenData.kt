/*
 * Logging target, endpoint and credentials from the token endpoint, plus two derived times that
 * stay 0 until utcToLocal runs.
 */
package com.dallenia.stat.request

import com.common.net.base.IRemoteData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class TokenData(
    val logstore: String,
    val logProject: String,
    val credentials: Credentials,
    val endpoint: String,
    val serverTimestamp: Long,
) : IRemoteData {

    var expireTime = 0L
    var diffTime = 0L

    /**
     * Parses the expiration as a UTC timestamp such as 2024-01-01T00:00:00Z into epoch millis; on
     * parse failure expireTime becomes 0.
     */
    fun utcToLocal() {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val gpsUtcDate: Date? = try {
            utcFormat.parse(credentials.expiration)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        expireTime = gpsUtcDate?.time ?: 0L

        // Local clock minus server timestamp; a local 1000500 against a server 1000000 gives 500,
        // positive when the device is ahead.
        diffTime = System.currentTimeMillis() - serverTimestamp
    }
}
