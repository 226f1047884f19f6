package com.dallenia.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.NetworkInterface

object StatUtils {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

    fun getRandomString(length: Int): String {
        return (1..length).map { CHARS.random() }.joinToString("")
    }

    /**
     * No signed-in user id is known on this side, so events carry none.
     */
    fun getUid(): String = ""

    /**
     * The device id, also sent as the m2 header.
     */
    fun getM2(): String = getAndroidId(Utils.getApp())

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.lowercase() ?: ""
    }

    fun getSDKVersion(): String = Build.VERSION.SDK_INT.toString()

    /**
     * The wlan0 hardware address as aa:bb:..., or "" where there is none.
     */
    fun getNewMac(): String {
        val address = NetworkInterface.getByName("wlan0")?.hardwareAddress ?: return ""
        return address.joinToString(":") { "%02x".format(it) }
    }
}
