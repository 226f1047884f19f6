/*
 * Hook that turns an already parsed response into an IOException to throw.
 */
package com.common.net.convert

import java.io.IOException

interface ServerErrorHandleListener {
    fun <T> needThrow(t: T): IOException?
}
