package com.quanetia.android.core.interfaces

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Abstract broadcast receiver with [register] and [unregister] methods.
 */
abstract class AbstractBroadcastReceiver : BroadcastReceiver() {

    /**
     * register this broadcast receiver in a given context
     *
     * @param context the context to register in
     */
    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(action))
    }

    /**
     * unregister this broadcast receiver from a given context
     *
     * @param context the context to unregister from
     */
    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    /**
     * Returns the action to listen for in broadcasts
     * Must be the same as in the sender!
     */
    abstract val action: String

}
