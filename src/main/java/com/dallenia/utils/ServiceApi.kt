package com.dallenia.utils

import com.common.net.base.NetworkApi
import com.common.net.error.ExceptionHandler
import com.rennotra.master.demo.R

/**
 * The app's back end; both hosts are settings in the app's resources.
 */
class ServiceApi private constructor() : NetworkApi() {

    override val productionHost: String
        get() = Utils.getApp().getString(R.string.production_host)

    override val formalHost: String
        get() = Utils.getApp().getString(R.string.formal_host)

    /**
     * A LudoRemoteData whose head is not valid ends as an error with the head's code and msg.
     */
    override fun <T> handleServerError(t: T): ExceptionHandler.ServerException? {
        return if (t is LudoRemoteData<*> && !t.valid()) {
            ExceptionHandler.ServerException(t.head.code, t.head.msg)
        } else {
            null
        }
    }

    companion object {
        private val holder by lazy { ServiceApi() }

        fun getInstance(): ServiceApi = holder
    }
}
