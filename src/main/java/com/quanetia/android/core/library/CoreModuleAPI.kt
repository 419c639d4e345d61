package com.quanetia.android.core.library

/**
 * Marks a method of a [CoreModule] as the core API function [function].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CoreModuleAPI(val function: String)
