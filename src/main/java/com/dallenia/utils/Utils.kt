package com.dallenia.utils

import android.annotation.SuppressLint
import android.app.Application

object Utils {

    @SuppressLint("StaticFieldLeak")
    private var app: Application? = null

    @JvmStatic
    fun init(app: Application) {
        this.app = app
    }

    /**
     * Before init, the process's application is taken from ActivityThread, so this already works
     * in Application.onCreate.
     */
    @JvmStatic
    fun getApp(): Application {
        return app ?: Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Application
    }
}
