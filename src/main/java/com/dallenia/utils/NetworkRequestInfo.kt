/*
 * Supplies the network layer with fixed app metadata: version code 10001, version name 1.0.1,
 * release environment, debug off, language zh.
 */
package com.dallenia.utils

import android.app.Application
import com.common.net.base.INetworkRequestInfo

class NetworkRequestInfo(var context: Application) : INetworkRequestInfo {

    override fun getApplicationContext(): Application {
        return context
    }

    override fun getAppVersionCode(): Int {
        return 10001
    }

    override fun isDebug(): Boolean {
        return false
    }

    // 是否验证证书
    override fun certificatePem(): Boolean {
        return false
    }

    override fun isFormalEnv(): Boolean {
        return true
    }

    override fun getAppVersionName(): String {
        return "1.0.1"
    }

    override fun getFlavorName(): String {
        return "paopao"
    }

    override fun getLanguage(): String {
        return "zh"
    }

    /**
     * The device identifier comes from the application returned by Utils.getApp(), not from the
     * context held by this class.
     */
    override fun getM2(): String {
        return StatUtils.getAndroidId(Utils.getApp())
    }
}
