package com.quanetia.android.core.library

/**
 * Connector to the Core API: runs a function of the core service, named as in the interfaces'
 * Functions constants, with the given arguments, and returns its result.
 */
interface Provider {
    @Throws(CoreServiceException::class)
    fun invoke(function: String, vararg args: Any?): Any?
}
