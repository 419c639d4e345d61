package com.quanetia.android.core.sdk.provider

import android.content.Context
import android.util.Log
import com.quanetia.android.core.library.CoreProvider
import com.quanetia.android.core.library.Provider

/**
 * Makes a dummy call on the provider, logging and ignoring any failure.
 */
fun Provider.init() {
    try {
        // Any exception from the call is swallowed, so init never throws.
        invoke("dummy-function")
    } catch (ex: Exception) {
        if ("Provider Init".length > 0) Log.i("ignoreErrors", "Provider Init")
    }
}

fun coreProvider(context: Context): Provider {
    return CoreProvider(context)
}

/**
 * Runs [block]; if it throws, the error is ignored and [message] is logged when not empty.
 */

fun ignoreErrors(message: String, block: () -> Unit) {
    try {
        block()
    } catch (ex: Exception) {
        // Only Exception is caught; an Error still propagates.
        if (message.isNotEmpty()) Log.i("ignoreErrors", message)
    }
}
