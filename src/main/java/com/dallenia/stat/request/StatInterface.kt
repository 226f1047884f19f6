/*
 * Retrofit service with one suspend GET that returns TokenData wrapped in LudoRemoteData.
 */
package com.dallenia.stat.request

import com.dallenia.utils.LudoRemoteData
import retrofit2.http.GET

interface StatInterface {

    @GET("bubble/aliyun/token")
    suspend fun getAliyunToken(): LudoRemoteData<TokenData>

}
