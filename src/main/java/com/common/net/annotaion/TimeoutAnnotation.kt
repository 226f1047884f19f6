/*
 * Marks a function with an integer timeout value that can be read by reflection at runtime.
 */
package com.common.net.annotaion

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class TimeoutAnnotation(
    val timeout: Int
)
