/*
 * Response envelope whose status lives in a nested head rather than in the base class fields.
 */
package com.dallenia.utils

import com.common.net.base.BaseRemoteData
import com.common.net.base.IRemoteData

/**
 * The base class gets a fixed code 0 and empty message, so callers must read head for the real
 * status.
 */
data class LudoRemoteData<T>(private val ludoData: T, var head: LudoHead) : BaseRemoteData<T>(0, "", ludoData) {

    data class LudoHead(
        val code: Int,
        val status: Int,
        val time: Long,
        val msg: String,
    ) : IRemoteData {
        override fun toString(): String {
            return "code = $code, status = $status, msg = $msg"
        }
    }

    /**
     * 定义了一个有效判断，这样可以直接判断，可以减少编码量
     * @return 是否有效
     */
    fun valid(): Boolean {
        // Both 200 and 0 count as success; a code of 401 returns false.
        return head.code == 200 || head.code == 0
    }
}
