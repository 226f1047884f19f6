/*
 * Declares the two host names that an environment supplies.
 */
package com.common.net.environment

/**
 * Desc:使用接口来定义当前的环境
 */
interface IEnvironment {
    val productionHost: String

    val formalHost: String
}
