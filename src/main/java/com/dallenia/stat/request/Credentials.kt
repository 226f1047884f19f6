/*
 * Holds the temporary access key pair, security token and expiration string carried inside
 * TokenData.
 */
package com.dallenia.stat.request

import com.common.net.base.IRemoteData

data class Credentials(
    val accessKeySecret: String,
    val accessKeyId: String,
    val expiration: String,
    val securityToken: String
) : IRemoteData
