/*
 * Fetches token data: the Retrofit service is built from ServiceApi on first use, and the call is
 * routed through simpleSafeCall to yield a KResult.
 */
package com.dallenia.stat.request

import com.common.net.base.KResult
import com.dallenia.utils.ServiceApi
import com.dallenia.utils.SimpleRequest

class StatRequest : SimpleRequest() {

    private val statInterface: StatInterface by lazy {
        ServiceApi.getInstance().getService(StatInterface::class.java)
    }

    suspend fun getAliyunToken(): KResult<TokenData> {
        return simpleSafeCall {
            statInterface.getAliyunToken()
        }
    }
}
