/*
 * Lets any interface class build its service through ServiceCreator.create, with an optional
 * Config block.
 */
package com.common.net.http

inline fun <reified T> Class<T>.create(noinline config: ServiceCreator.Config.() -> Unit = {}): T {
    return ServiceCreator.create(this, config)
}
