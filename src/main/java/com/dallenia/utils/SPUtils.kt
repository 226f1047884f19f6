/*
 * Reads and writes booleans and longs in the app's private sp_utils preferences through one lazily
 * made instance.
 */
package com.dallenia.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences.
 */
class SPUtils private constructor() {

    private val sp: SharedPreferences
        get() = Utils.getApp().getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = sp.getLong(key, defaultValue)

    /**
     * With isCommit true, commit writes synchronously; otherwise apply queues the write.
     */
    fun put(key: String, value: Long, isCommit: Boolean) {
        val editor = sp.edit().putLong(key, value)
        if (isCommit) editor.commit() else editor.apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is made.
         */
        private val holder by lazy { SPUtils() }

        @JvmStatic
        fun getInstance(): SPUtils = holder
    }
}
